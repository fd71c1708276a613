# player: modules, x y width height
10259
0 0 16 24
0 0 4 4
0 0 16 20
