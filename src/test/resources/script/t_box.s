# ScriptFunctionsTest: a timed box (kind 1, 106 px tall) whose text runs past its height
call 40 "一\n二\n三\n四\n五\n六\n七\n八\n九\n十\n十一\n十二" 1000
