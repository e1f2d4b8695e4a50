/*
 * Holds the serial number, key and nety as plain strings.
 */
package com.meltara.ecoforesthp.uistate

data class SettingsUIState(
    val serialNumber: String,
    val key: String,
    val nety: String
)
