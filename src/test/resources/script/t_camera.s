# ScriptFunctionsTest: the camera stops following the hero (68) and pans 4 px a tick to centre on
# pixel (200, 300), then the script goes on
call 68 true
call 64 200 300 4 false
set panned 1
