# ScriptFunctionsTest: a caption, then a choice whose answer picks a branch
call 39 "龙延" "选一条路。" "" false
call 45 "去哪里？" ["东边", "西边"] true
get pick 46
if pick == 1 west
set went 1
goto end
:west
set went 2
:end
