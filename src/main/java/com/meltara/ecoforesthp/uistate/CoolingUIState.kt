/*
 * Holds one flag saying whether cooling is enabled.
 */
package com.meltara.ecoforesthp.uistate

data class CoolingUIState(
    val enabled: Boolean,
)
