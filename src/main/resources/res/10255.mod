# boss: modules, x y width height
10255
0 0 40 56
0 0 14 8
0 0 8 10
0 0 56 20
