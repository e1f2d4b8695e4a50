/*
 * Immutable snapshot of the home screen. Every field has a default, so HomeViewUIState() describes
 * a pump that is off, inactive service buttons and a 0.0 temperature.
 */
package com.meltara.ecoforesthp.uistate

data class HomeViewUIState(
    val heatPumpStatusText: HPStatus = HPStatus.OFF,
    val heatPumpStatus: HPStatus = HPStatus.OFF,
    val dhwStatus: EcoButtonStatus = EcoButtonStatus.INACTIVE,
    val heatingStatus: EcoButtonStatus = EcoButtonStatus.INACTIVE,
    val poolStatus: EcoButtonStatus = EcoButtonStatus.INACTIVE,
    val coolingStatus: EcoButtonStatus = EcoButtonStatus.INACTIVE,
    val shwTemperature: Double = 0.0,
)
