# progress bar: modules, x y width height
20491
0 0 126 2
0 0 2 6
