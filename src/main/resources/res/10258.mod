# enemy kind 2: modules, x y width height
10258
0 0 24 32
0 0 10 6
0 0 4 10
