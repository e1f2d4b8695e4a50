package com.meltara.ecoforesthp.uistate

/**
 * All three values are plain strings; no format or length is checked here.
 */
data class SettingsUIState(
    val SerialNumber: String,
    val Key: String,
    val Nety: String
)
