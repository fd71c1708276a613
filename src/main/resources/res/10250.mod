# arrows: modules, x y width height
10250
0 0 6 12
