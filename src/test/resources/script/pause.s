call 41 "one"
call 41 "two"
call 33 "no pause"
call 41 "three"
