# 203.s: checkTaskEvents runs it on the loading screen once every target of stage 203 is done
# (event 2032). Stage 203 ships no files, so the story goes back to stage 1.
set stageID 1
call 35 "town"
call 34 false
call 38 96 160 "d"
call 39 "龙延" "这里的怪物都被消灭了。" "" false
