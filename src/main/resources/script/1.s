# 1.s: stage 1, run when a save made on stage 1 is loaded (stageID 1). The same stage as start.s
# sets up; the hero keeps the level, items and gear read from the save.
call 33 "青石村"
call 35 "town"
call 48 1 1 "d" 96 136
call 55 1 "elder.s" 0
call 48 2 2 "d" 48 240
call 48 10 200 "l" 240 300
call 48 11 200 "d" 200 340
call 48 12 202 "l" 272 320
call 48 13 206 "d" 272 96
call 36 6 13 "sign.s"
call 34 false
# the hero stands at the stage's entry, facing down (this also ends the walk startStage begins)
call 38 96 160 "d"
