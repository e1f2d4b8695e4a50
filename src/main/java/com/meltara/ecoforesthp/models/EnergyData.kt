package com.meltara.ecoforesthp.models

/**
 * month runs 1 to 12, matching LocalDate.monthValue used when building entries.
 */
data class EnergyData(val month: Int, val energy: Double) // energy in kW
