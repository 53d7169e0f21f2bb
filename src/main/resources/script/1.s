# 1.s: stage 1, run when a save made on stage 1 is loaded (stageID 1). It is the stage start.s
# sets up; the hero keeps the level, items and gear read from the save.
call 32 "start.s" false
