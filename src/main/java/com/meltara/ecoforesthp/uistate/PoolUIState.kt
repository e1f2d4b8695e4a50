/*
 * Holds the pool's on/off flag and its target temperature as display text.
 */
package com.meltara.ecoforesthp.uistate

data class PoolUIState(
    val enabled: Boolean,
    val targetTemperature: String
)
