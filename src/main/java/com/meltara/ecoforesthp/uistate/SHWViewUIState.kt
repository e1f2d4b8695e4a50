/*
 * Holds the on/off flag and both temperatures as display strings, defaults with ºC included.
 */
package com.meltara.ecoforesthp.uistate

data class SHWViewUIState(
    val shwEnabled: Boolean = false,
    val currentTemperature: String = "21.0 ºC",
    val desiredTemperature: String = "27.5 ºC"
)
