package com.meltara.ecoforesthp.ui.theme

// Lower-case names of the colours in Color.kt, in a file of their own so that their JVM getters
// do not clash with those of the upper-case names.
val gray2 = Gray2
val gray3 = Gray3
val green = Green
val white = White
