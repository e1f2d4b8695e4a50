/*
 * Fixed ARGB colours for the theme and screens; transparentBlack dims MainScreen's loading
 * overlay.
 */
package com.meltara.ecoforesthp.ui.theme

import androidx.compose.ui.graphics.Color

val Black = Color(0xFF000000)
val White = Color(0xFFFFFFFF)
val Gray1 = Color(0xFF4A4A4A)
val Gray2 = Color(0xFF9E9E9E)
val Gray3 = Color(0xFFE6E6E6)
val Green = Color(0xFF2E7D32)
val transparentBlack = Color(0x80000000)
