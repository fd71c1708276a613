# boss figure: modules, x y width height
10254
0 0 40 60
