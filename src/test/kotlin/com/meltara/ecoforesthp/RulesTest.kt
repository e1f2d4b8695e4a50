/*
 * Checks the rules below the screens without any UI: parsing NetY into host and port, parsing hex
 * replies after the status line, and turning register arrays into Device modes, powers and ratios.
 * Each test builds its inputs by hand, so a rule can be checked without a running pump.
 */
package com.meltara.ecoforesthp

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.meltara.ecoforesthp.models.Device
import com.meltara.ecoforesthp.services.CommunicationService
import com.meltara.ecoforesthp.uistate.EcoButtonStatus
import com.meltara.ecoforesthp.uistate.HPStatus
import com.meltara.ecoforesthp.uistate.ProgramOptions
import com.meltara.ecoforesthp.uistate.Units
import com.meltara.ecoforesthp.utils.Utils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** The rules that the jobs rest on, below the screens. */
@RunWith(AndroidJUnit4::class)
class RulesTest {

    @Test
    fun netYGivesTheHostAndPort() {
        // These cases fix the mapping: "2NET" selects the easynet2 host, "net" selects the easynet
        // host, and the digits become the port; too few digits or no prefix give null.
        assertEquals("easynet2.meltara.es:12345", Utils.extractNetYData("2NET12345"))
        assertEquals("easynet.meltara.es:4321", Utils.extractNetYData("net4321"))
        assertNull(Utils.extractNetYData("2NET123"))
        assertNull(Utils.extractNetYData("12345"))
    }

    @Test
    fun repliesParseFromHexAfterTheStatusLineOrFail() {
        val service = CommunicationService()
        // The first element is the status value, then each line as hex: "1A" is 26, "ff" is 255,
        // and "-23" is -35.
        assertArrayEquals(arrayOf(0, 26, 255, -35), service.processData("status=0\n1A\nff\n-23\n"))
        assertArrayEquals(arrayOf(0), service.processData("status=0\n"))
        // A non-zero status throws IllegalStateException instead of returning registers.
        val failed = runCatching { service.processData("status=1\n1A\n") }.exceptionOrNull()
        assertEquals(IllegalStateException::class.java, failed?.javaClass)
    }

    @Test
    fun homeRegistersGiveModesPowersAndRatios() {
        // Registers are indexed as the app reads them; register 19 holds the units code.
        val home = Array(20) { 0 }
        home[4] = 1; home[14] = 0   // DHW running though not enabled: ACTIVE
        home[15] = 1                // heating enabled, not running: STANDBY
        home[9] = 3500; home[10] = 1000; home[11] = 500; home[19] = 10
        val device = Device().loadFromFetchData(home)
        assertEquals(EcoButtonStatus.ACTIVE, device.dHWMode)
        assertEquals(EcoButtonStatus.STANDBY, device.heatingMode)
        assertEquals(EcoButtonStatus.INACTIVE, device.coolingMode)
        // 4.0 matches (3500 + 500) / 1000, heat plus cooling power over electric power.
        assertEquals(4.0, device.pf, 1e-9)

        // other units are tenths; no electric power gives no ratio
        home[19] = 20; home[10] = 0
        device.loadFromFetchData(home)
        // 3500 tenths read as 350.0 once register 19 is 20.
        assertEquals(350.0, device.heatPower, 1e-9)
        assertEquals(0.0, device.pf, 0.0)
        // unknown codes fall back
        assertEquals(HPStatus.OFF, device.hpStatus)
        assertEquals(ProgramOptions.WINTER, device.program)
        assertEquals(Units.KW, Units.fromInt(99))
    }

    @Test
    fun shortPerformanceRepliesKeepThePreviousValues() {
        val device = Device()
        // 12.3 comes from 100, 20 and 3 in registers 5 to 7 read as tenths, and 3.5 from 35 in
        // register 13.
        val daily = Array(16) { 0 }.also { it[5] = 100; it[6] = 20; it[7] = 3; it[13] = 35 }
        device.loadDailyPerformanceData(daily)
        assertEquals(12.3, device.dailyHeatEnergy, 1e-9)
        // A reply with 15 registers leaves both the energy and the COP from the previous load in
        // place.
        device.loadDailyPerformanceData(Array(15) { 0 })
        assertEquals(12.3, device.dailyHeatEnergy, 1e-9)
        assertEquals(3.5, device.dailyCOP, 1e-9)
    }
}
