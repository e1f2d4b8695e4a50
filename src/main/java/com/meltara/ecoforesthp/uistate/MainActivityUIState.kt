/*
 * Immutable snapshot of the main screen. Every field has a default, so MainActivityUIState() opens
 * on SETTINGS with the WINTER program, WATTS units, zeroed readings and activeService null.
 */
package com.meltara.ecoforesthp.uistate

import com.meltara.ecoforesthp.models.EcoButtonService

data class MainActivityUIState(
    val synchronizing: Boolean = false,
    val currentTab: MainScreenTabs = MainScreenTabs.SETTINGS,
    val expandProgram: Boolean = false,
    val currentProgram: ProgramOptions = ProgramOptions.WINTER,
    val outdoorTemperature: Double = 0.0,
    val heatPower: Double = 0.0,
    val coolPower: Double = 0.0,
    val units: Units = Units.WATTS,
    val pf: Double = 0.0,
    val activeService: EcoButtonService? = null,
    val isLoading: Boolean = false,
)
