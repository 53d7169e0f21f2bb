# taskover202.s: checkTaskEvents runs it once ten zombie teeth are collected (event 2023)
set event 2024
call 90 "僵尸牙" "已集齐十颗僵尸牙，回去交给村长吧。"
call 80 500 true
