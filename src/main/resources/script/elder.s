# elder.s: the village elder's talk (NPC sprite 1)
# after the first talk he keeps the village store: function 105 opens the shop (state 15)
if talkedToElder == 1 shop
set talkedToElder 1
call 39 "村长" "年轻人，村外的野兽越来越多了，出门要小心。" "zj" false
goto end
:shop
call 105
:end
