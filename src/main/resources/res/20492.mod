# prompts: modules, x y width height
20492
0 0 24 24
0 0 30 6
0 0 40 4
0 0 20 20
