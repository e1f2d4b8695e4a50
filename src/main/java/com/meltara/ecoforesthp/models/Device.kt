/*
 * Models one heat pump's state, filled from integer arrays by the load methods. Each loader reads
 * fixed indexes, scales most values by 0.1, mutates this same instance and returns it, so calls
 * can be chained. Call order matters. loadEnergyHistory dereferences currentMonthData with !!,
 * which only loadMonthlyPerformanceData sets. It also converts with yearlyUnits, which stays KW
 * until updateEnergyHistory sets it.
 */
package com.meltara.ecoforesthp.models

import android.util.Log
import com.meltara.ecoforesthp.uistate.EcoButtonStatus
import com.meltara.ecoforesthp.uistate.HPStatus
import com.meltara.ecoforesthp.uistate.MainScreenTabs
import com.meltara.ecoforesthp.uistate.ProgramOptions
import com.meltara.ecoforesthp.uistate.Units
import java.time.LocalDate

class Device {
    var program = ProgramOptions.WINTER

    var hpStatusText = HPStatus.OFF
    var hpStatus = HPStatus.OFF

    var dhwStatus: Boolean = false
    var heatingStatus: Boolean = false
    var coolingStatus: Boolean = false
    var poolStatus: Boolean = false

    var dhwTemperature: Double = 0.0
    var dhwTemperatureSensor: Double = 0.0
    var outdoorTemperature: Double = 0.0

    // Expressed in the current `units`
    var heatPower = 0.0
    var electricPower = 0.0
    var coolPower = 0.0

    var units = Units.WATTS

    var cop = 0.0
    var eer = 0.0
    var pf = 0.0
    var spf = 0.0

    var dailyCOP = 0.0
    var monthlyCOP = 0.0

    var dhwTargetTemperature: Double = 0.0
    var currentMonthData: EnergyData? = null

    var poolTargetTemperature: Double = 0.0

    var poolMode = EcoButtonStatus.INACTIVE
    var coolingMode = EcoButtonStatus.INACTIVE
    var heatingMode = EcoButtonStatus.INACTIVE
    var dHWMode = EcoButtonStatus.INACTIVE

    /**
     * Holds one entry per schedule tab. The loaders set status through ?., so a tab missing from
     * this map is skipped silently.
     */
    var scheduleData = hashMapOf(
        MainScreenTabs.SHW to ScheduleData(MainScreenTabs.SHW),
        MainScreenTabs.RECIRCULATE to ScheduleData(MainScreenTabs.RECIRCULATE),
        MainScreenTabs.HEATING to ScheduleData(MainScreenTabs.HEATING),
        MainScreenTabs.COOLING to ScheduleData(MainScreenTabs.COOLING),
        MainScreenTabs.POOL to ScheduleData(MainScreenTabs.POOL)
    )

    var dailyHeatEnergy = 0.0
    var dailyCoolEnergy = 0.0
    var dailyTotalEnergy = 0.0

    var dailyUnits = Units.KW

    var monthlyHeatEnergy = 0.0
    var monthlyCoolEnergy = 0.0
    var monthlyTotalEnergy = 0.0

    var monthlyUnits = Units.KW

    var yearlyUnits = Units.KW

    /**
     * Stays empty until loadEnergyHistory succeeds, then holds twelve entries for months 1 to 12.
     */
    var yearlyData: List<EnergyData> = emptyList()

    /**
     * Checks the modes in a fixed priority: DHW, heating, cooling, then pool. STANDBY does not
     * count as active, and null means no mode is ACTIVE.
     */
    fun getFirstActiveService(): EcoButtonService? {
        if (dHWMode == EcoButtonStatus.ACTIVE) {
            return EcoButtonService.HSW
        }
        if (heatingMode == EcoButtonStatus.ACTIVE) {
            return EcoButtonService.HEATING
        }
        if (coolingMode == EcoButtonStatus.ACTIVE) {
            return EcoButtonService.COOLING
        }
        if (poolMode == EcoButtonStatus.ACTIVE) {
            return EcoButtonService.POOL
        }
        return null
    }

    /**
     * There is no size check, so an array with fewer than 14 entries throws. For example, data[2]
     * = 452 gives a temperature of 45.2.
     */
    fun loadFromDHWData(data: Array<Int>): Device {
        dhwStatus = data[1] != 0
        dhwTemperature = data[2] * 0.1
        dhwTargetTemperature = data[3] * 0.1
        scheduleData[MainScreenTabs.SHW]?.status = data[7] != 0
        scheduleData[MainScreenTabs.RECIRCULATE]?.status = data[8] != 0

        poolStatus = data[9] != 0
        poolTargetTemperature = data[11] * 0.1
        scheduleData[MainScreenTabs.POOL]?.status = data[13] != 0

        return this
    }

    /**
     * Needs at least 20 entries, and reads index 19. units must be set before the multiplier is
     * chosen, because the three power readings depend on it.
     */
    fun loadFromFetchData(data: Array<Int>): Device {
        this.program = ProgramOptions.fromInt(data[3])

        this.outdoorTemperature = data[2] * 0.1
        this.hpStatusText = HPStatus.fromInt(data[12])
        this.hpStatus = HPStatus.fromInt(data[13])
        this.units = Units.fromInt(data[19])
        // For example, a raw 25 stays 25.0 in WATTS, and any other unit gives 2.5.
        val multiplier = if (this.units == Units.WATTS) 1.0 else 0.1
        this.heatPower = data[9] * multiplier
        this.electricPower = data[10] * multiplier
        this.coolPower = data[11] * multiplier

        // Guards against division by zero. All three powers share one multiplier, so the ratios do
        // not depend on units: heat 3000 over electric 750 gives a cop of 4.0.
        if (this.electricPower > 0) {
            this.cop = this.heatPower / this.electricPower
            this.eer = this.coolPower / this.electricPower
            this.pf = (this.heatPower + this.coolPower) / this.electricPower
            this.spf = this.coolPower / this.electricPower
        } else {
            this.cop = 0.0
            this.eer = 0.0
            this.pf = 0.0
            this.spf = 0.0
        }

        // Each call pairs an enable value with a service value for the same service.
        this.dHWMode = fetchMode(data[14], data[4])
        this.heatingMode = fetchMode(data[15], data[5])
        this.coolingMode = fetchMode(data[16], data[6])
        this.poolMode = fetchMode(data[17], data[7])

        this.dhwTemperatureSensor = data[18] * 0.1

        return this
    }

    fun loadFromHeatingData(data: Array<Int>): Device {
        this.heatingStatus = data[1] != 0
        this.scheduleData[MainScreenTabs.HEATING]?.status = data[13] != 0
        return this
    }

    fun loadFromCoolingData(data: Array<Int>): Device {
        this.coolingStatus = data[1] != 0
        this.scheduleData[MainScreenTabs.COOLING]?.status = data[13] != 0
        return this
    }

    fun loadDailyPerformanceData(data: Array<Int>): Device {
        // If there are too few entries, it logs and returns with every daily field keeping its
        // previous value.
        if (data.size < 16) {
            Log.e("Device", "Invalid number of data: ${data.size}")
            return this
        }

        this.dailyUnits = Units.fromInt(data[4])
        this.dailyHeatEnergy = (data[5].toDouble() + data[6] + data[7]) * 0.1
        this.dailyCoolEnergy = (data[8].toDouble() + data[9]) * 0.1
        this.dailyTotalEnergy = (data[10].toDouble() + data[11]) * 0.1
        this.dailyCOP = data[13] * 0.1

        return this
    }

    fun loadMonthlyPerformanceData(data: Array<Int>): Device {
        if (data.size < 16) {
            Log.e("Device", "Invalid number of data: ${data.size}")
            return this
        }
        
        this.monthlyUnits = Units.fromInt(data[1])
        this.monthlyHeatEnergy = (data[2].toDouble() + data[3] + data[4]) * 0.1
        this.monthlyCoolEnergy = (data[5].toDouble() + data[6]) * 0.1
        this.monthlyTotalEnergy = (data[7].toDouble() + data[8]) * 0.1
        this.monthlyCOP = data[13] * 0.1

        // Stores the same total as monthlyTotalEnergy, converted to kW, under the month taken from
        // the system clock.
        this.currentMonthData = EnergyData(
            LocalDate.now().monthValue,
            this.monthlyUnits.toKw((data[7].toDouble() + data[8]) * 0.1)
        )

        return this
    }

    fun loadEnergyHistory(data: Array<Int>): Device {
        if (data.size < 25) {
            Log.e("Device", "Invalid number of data: ${data.size}")
            return this
        }

        val currentMonth = LocalDate.now().monthValue

        // Months other than the current one read data[month + 12], so March reads data[15]. This
        // covers indexes 13 to 24, hence the 25-entry minimum. The current month takes
        // currentMonthData instead.
        this.yearlyData = (1..12).map { month ->
            if (month == currentMonth) {
                this.currentMonthData!!
            } else {
                EnergyData(month, this.yearlyUnits.toKw((data[month + 12] * 0.1)))
            }
        }

        return this
    }

    /**
     * A positive service value wins over enable. For example, enable 1 with service 0 gives
     * STANDBY, and 0 and 0 gives INACTIVE.
     */
    private fun fetchMode(enable: Int, service: Int): EcoButtonStatus {
        if (service > 0) {
            return EcoButtonStatus.ACTIVE
        }
        if (enable > 0) {
            return EcoButtonStatus.STANDBY
        }
        return EcoButtonStatus.INACTIVE
    }

    fun updateEnergyHistory(data: Array<Int>): Device {
        // Requires 26 entries, although only index 1 is read.
        if (data.size < 26) {
            Log.e("Device", "Invalid number of data: ${data.size}")
            return this
        }

        this.yearlyUnits = Units.fromInt(data[1])

        return this
    }

    companion object {
        private const val TAG = "Device"
    }
}
