# target tip: modules, x y width height
20488
0 0 26 15
