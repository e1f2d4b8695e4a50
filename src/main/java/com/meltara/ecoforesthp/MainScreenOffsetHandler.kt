/*
 * Offset callback singleton that ignores every offset it receives.
 */
package com.meltara.ecoforesthp

import androidx.compose.ui.geometry.Offset

object MainScreenOffsetHandler : (Offset) -> Unit {

    override fun invoke(offset: Offset) {}
}
