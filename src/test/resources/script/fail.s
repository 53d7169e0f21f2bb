call 33 "before"
call 999
call 33 "after"
