# lock: modules, x y width height
10251
0 0 8 8
0 0 20 20
0 0 20 16
