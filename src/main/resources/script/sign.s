# sign.s: runs when the hero steps on map cell (6, 13)
set readSign 1
call 39 "路牌" "南边是野狼出没的林子。" "" true
# then the tour of the script functions (demo.s), on the loading screen
call 32 "demo.s" true
