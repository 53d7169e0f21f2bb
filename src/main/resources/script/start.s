# start.s: a new game starts here (startGame): the hero at the stage start, pixel (96, 160)
# facing down, then stage 1 (1.s, which runs once this script has ended)
call 38 96 160 "d"
call 32 "1.s" false
