# demo.s: a tour of the script library (GameCanvas.pickFrom), one function after another.
# sign.s starts it on the loading screen (call 32 "demo.s" true); it ends back in play.
# 34 stage stripes: the loading screen closes with the stripes (state 10), then play
call 34 false
# 108 a fade: filter 1 smears the screen along its rows, harder each tick (16 more a tick), until
# the fade ends and the screen is clear again
call 108 1 16
# 42 music from a path (only a path other than the last one asked for starts it); /sound/1.mid
# is not shipped, so it plays silence
call 42 "/sound/1.mid"
# 39 caption with the speaker's portrait (龙延 -> /pic/zj.p)
call 39 "龙延" "这块路牌下面，好像藏着什么。" "" false
# 40 a timed text box (2 s), 41 a text box closed by a key
call 40 "两秒后自动翻过。" 2000
call 41 "按确定键继续。"
# 83 and 80 shown together: the second box queues behind the first
call 83 0 true
call 80 100 true
# 43 music off
call 43
# 45 a choice menu (state 11), 46 its answer
call 45 "要看镜头演示吗？" ["看", "不看"] false
get answer 46
if answer == 1 nocamera
# 64 centre the camera on a pixel, 66 move it by pixels, 65 go back to the remembered spot
call 64 160 300 8 true
call 66 0 -60 6 false
call 65 12 false
# 67 camera straight onto a point (no pause)
call 67 96 160
:nocamera
# 101 input lock: keys and touches are ignored until the lock is lifted
call 101 true
# 71 a wait of one second (state 19)
call 71 1000
# 48 a new sprite: a chest (sort 2) with id 20; 61 move it, 50 turn it, 60 tag it
call 48 20 2 "d" 160 160
call 61 20 144 176
call 50 20 "l"
call 60 20 7
# 55 give it a talk script, 56 clear it again
call 55 20 "elder.s" 0
call 56 20 0
# 52 scripted walk: the elder walks right 2 px a tick for 32 px (state 20)
call 52 1 "r" 2 32
# 53 the elder and a wolf walk down together, 54 each their own way
call 53 [1 10] "d" 2 16
call 54 [1 10] ["u" "l"] [2 2] [16 16]
# 51 the hero walks up 2 px a tick for 16 px
call 51 "u" 2 16 true
# 63 turns a sprite's animation on; then 58 plays one sequence of it (the chest, sequence 0) and
# 109 several sprites' at once (the elder and the chest): each pauses until their frames have
# played, then turns the animation off again
call 63 20 true
call 58 20 0 true 0
call 63 1 true
call 63 20 true
call 109 [1 20] [0 0] [true true] [0 0]
# 62 the wolf's level, 110 lock and unlock a sprite
call 62 10 2
call 110 10 true
call 110 10 false
# 57 pits the wolf against the hero (each strikes the other when in an attack step and touching)
# and, while on, kills drop no gold and their loot falls on one side; then off
call 57 10 true
call 57 10 false
# 59 deactivate the chest, 49 remove it
call 59 20
call 49 20
# 69 mark a map cell, 70 redraw the map; 106 an event record
call 69 96 8 1
call 70
call 106 1 1 1
# 101 input lock off
call 101 false
# items and equipment: 81 three potions, 84 and 85 a sword equipped, 86 unequipped
call 81 0 3 true
call 84 0
call 85 0
call 86 0
# 82 no loot from kills, then loot again
call 82 false
call 82 true
# 90 a quest, 91 a hint (banner), 92 a notice (bottom line)
call 90 "路牌" "看完了路牌上的演示。"
call 91 "提示：左软键打开菜单。"
call 92 "演示就快结束了。"
# 94 the minimap on
call 94 true
# 102 a sound waited for, 103 a short one (missing sound files stay silent)
call 102 1
call 103 0
# 112-116 today's date
get year 112
get month 113
get day 114
get hour 115
get minute 116
# 93 the typewriter text (state 24), back to play at its end
call 93 "路牌的演示到此结束。\n祝你一路顺风。" true
# 42 the cover music again: the tour leaves the music as it found it
call 42 "/cover.mid"
# the hero steps off the sign
call 38 96 176 "u"
