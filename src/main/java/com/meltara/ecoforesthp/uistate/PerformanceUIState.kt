/*
 * Holds the daily and monthly heat, cool and total energy with COP and a unit label per period,
 * plus a price string and chart data points.
 */
package com.meltara.ecoforesthp.uistate

import com.meltara.ecoforesthp.models.EnergyData

data class PerformanceUIState(
    val dailyHeatEnergy: Double,
    val dailyCoolEnergy: Double,
    val dailyTotalEnergy: Double,
    val dailyCOP: Double,
    val dailyUnit: String,
    val monthlyHeatEnergy: Double,
    val monthlyCoolEnergy: Double,
    val monthlyTotalEnergy: Double,
    val monthlyCOP: Double,
    val monthlyUnit: String,
    val price: String,
    val graphicData: List<EnergyData>
)
