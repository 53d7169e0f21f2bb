# levelup.s: Hero.levelUp runs it once, at the first level up
call 41 "等级提升！\n获得5点属性点，可在菜单中分配。"
