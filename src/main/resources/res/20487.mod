# hunt arrow: modules, x y width height
20487
0 0 12 3
