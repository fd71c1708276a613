# deer: modules, x y width height
20490
0 0 40 20
0 0 6 10
0 0 40 14
