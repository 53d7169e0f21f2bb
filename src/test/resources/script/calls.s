# every argument kind reaches the host in order
call 33 "Title \"one\"" # a trailing comment
call 40 "hi", 5
call 45 "Q?" ["a", "b"] true
call 53 [1 2 -3] "l" -4 0
set event 2023
