/*
 * Default Material3 typography, passed unchanged to MaterialTheme by MeltaraHPTheme.
 */
package com.meltara.ecoforesthp.ui.theme

import androidx.compose.material3.Typography

val typography = Typography()
