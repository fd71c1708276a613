# hits: modules, x y width height
10253
0 0 10 10
0 0 20 20
