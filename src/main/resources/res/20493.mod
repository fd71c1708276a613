# aim meter: modules, x y width height
20493
0 0 170 2
0 0 2 16
0 0 10 10
