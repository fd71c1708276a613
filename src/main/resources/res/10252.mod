# trail: modules, x y width height
10252
0 0 4 10
0 0 2 6
