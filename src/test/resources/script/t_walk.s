# ScriptFunctionsTest: the elder walks right 2 px a tick for 32 px, then the script goes on
call 52 1 "r" 2 32
set walked 1
