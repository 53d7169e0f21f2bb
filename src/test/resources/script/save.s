# save.s (tests): the autosave a stage script makes (function 104 writes slot 0)
call 104
