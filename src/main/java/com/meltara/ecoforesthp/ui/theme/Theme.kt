/*
 * Wraps content in MaterialTheme, choosing the colour scheme by Android version, dark mode and the
 * dynamicColor flag.
 */
package com.meltara.ecoforesthp.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun MeltaraHPTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic colours come from the wallpaper and exist from Android 12 on
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // The first match wins. On Android 12 or later, with dynamicColor true, the wallpaper scheme
    // is used and Green is ignored. Otherwise Green is the primary of the stock scheme.
    // MainScreenPreview passes false, false, so it always gets the light Green scheme.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (darkTheme) dynamicDarkColorScheme(LocalContext.current) else dynamicLightColorScheme(LocalContext.current)
        darkTheme -> darkColorScheme(primary = Green)
        else -> lightColorScheme(primary = Green)
    }
    MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)
}
