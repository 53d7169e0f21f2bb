# 1.s: stage 1, "青石村" on map "town". start.s runs it for a new game; loading a save made on
# stage 1 (stageID 1) runs it too, and the hero keeps the place and facing read from the save.
set stageID 1
# the stage title that scrolls across the top of the play screen
call 33 "青石村"
# open the map /map/town.txt
call 35 "town"
# the village elder (sprite sort 1, kind 7 NPC) just above the hero's start; its talk script
call 48 1 1 "d" 96 136
call 55 1 "elder.s" 0
# a chest (sort 2, kind 12)
call 48 2 2 "d" 48 240
# monsters from enemy.tbd: two of sort 200, one 202 and the boss 206, away from the start
call 48 10 200 "l" 240 300
call 48 11 200 "d" 200 340
call 48 12 202 "l" 272 320
call 48 13 206 "d" 272 96
# stepping on cell (6, 13) runs sign.s
call 36 6 13 "sign.s"
# start stage 1 (/stage/1.sm): loading screen, stripes, then play (state 12)
call 34 false
# the stage start sets the hero walking: 63 on the hero (-1) stops him where he stands, and
# turning it off again leaves his own animations playing
call 63 -1 true
call 63 -1 false
# 104 autosaves into slot 0 (自动存档 on the load screen)
call 104
