# start.s: a new game starts here (startGame). Sets up stage 1 on map "town" and opens it.
set stageID 1
# the stage title that scrolls across the top of the play screen
call 33 "青石村"
# open the map /map/town.txt
call 35 "town"
# the village elder (sprite sort 1, kind 7 NPC) just above the hero; its talk script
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
# the stage has started (it starts the hero walking): hero at pixel (96, 160), standing, facing down
call 38 96 160 "d"
