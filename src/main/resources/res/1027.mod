# target: modules, x y width height
1027
0 0 12 20
0 0 4 4
