# enemy kind 1: modules, x y width height
10257
0 0 24 32
0 0 10 6
0 0 4 10
