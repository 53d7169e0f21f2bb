call 45 "Go?" ["Yes", "No"] true
get choice 46
if choice == 1 no
call 91 "yes"
goto end
:no
call 91 "no"
:end
