# enemy kind 3: modules, x y width height
10256
0 0 30 40
0 0 10 6
0 0 4 10
