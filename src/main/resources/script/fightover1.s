# fightover1.s: gameOver runs it instead of the game-over screen while event is 5001
set event 0
call 39 "龙延" "这一战，总算撑过去了。" "" false
# clear the scene (this revives the hero) and set the stage up again
call 99
call 32 "start.s" true
