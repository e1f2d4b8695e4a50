/*
 * Drives the hot water, heating, cooling and pool screens against pump state and checks that each
 * switch and target the user sets reaches the pump's state. The helper switchOff opens a tab,
 * waits for the switch to show the pump's flag as on, then clicks it and waits for the pump flag
 * to read 0. Failure tests check that a refused or unanswered request shows the connection error
 * toast and leaves the pump's state as it was.
 */
package com.meltara.ecoforesthp

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import com.meltara.ecoforesthp.services.updatePoolTargetTemperature
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ServiceScreensTest : AppTestBase() {
    /**
     * onNode needs exactly one toggleable node on screen; a second switch on a tab would make this
     * fail.
     */
    private val switch get() = rule.onNode(isToggleable())

    /** Opens [tab], whose switch shows the pump's flag on, and switches it off on the pump. */
    private fun switchOff(tab: String, flag: String) {
        app.click(tab)
        app.until { switch.assertIsOn() }
        app.click(switch)
        // Waits on the pump itself, then checks the switch stayed off after the write.
        app.until { assertEquals(0, pump[flag]) }
        switch.assertIsOff()
    }

    @Test
    fun hotWaterShowsThePumpAndAppliesTargetAndSwitch() {
        // Set before signing in, so the first fetch already shows 47.0 ºC.
        pump["dhw.target"] = 470
        signIn()
        app.click("DHW")
        app.until { rule.onNodeWithText("45.2 ºC").assertExists() }
        rule.onNodeWithText("47.0 ºC").assertExists()
        switch.assertIsOn()

        // Two steps up and one down give 47.5, so each step is 0.5 ºC; the pump keeps 470 until
        // Apply.
        app.click("increase temperature")
        app.click("increase temperature")
        app.click("decrease temperature")
        rule.onNodeWithText("47.5 ºC").assertExists()
        assertEquals(470, pump["dhw.target"])
        app.click("Apply")
        // 47.5 ºC reaches the pump as 475 tenths.
        app.until { assertEquals(475, pump["dhw.target"]) }

        // Switching off and applying writes only the enable flag; the target stays at 475.
        app.click(switch)
        app.click("Apply")
        app.until { assertEquals(0, pump["dhw.enabled"]) }
        assertEquals(475, pump["dhw.target"])

        // a pump that no longer answers gives the error, not a crash
        pump.stop()
        app.click("Apply")
        app.until { assertTrue(ShadowToast.showedToast("Error connecting to the device")) }
    }

    @Test
    fun heatingSwitchWritesTheEnableFlag() {
        signIn()
        switchOff("Heating", "heating.enabled")
    }

    @Test
    fun coolingSwitchWritesTheEnableFlag() {
        // Cooling is on and heating off before sign-in, so the Refrigeration switch starts on.
        pump["cooling.enabled"] = 1
        pump["heating.enabled"] = 0
        signIn()
        switchOff("Refrigeration", "cooling.enabled")
        // Switching cooling off does not turn heating back on.
        assertEquals(0, pump["heating.enabled"])
    }

    @Test
    fun poolSwitchAndTargetReachThePump() {
        pump["pool.enabled"] = 1
        signIn()
        switchOff("Pool", "pool.enabled")

        val service = (rule.activity.application as MyApplication).communicationService
        var target = 0.0
        // The pump stores 275 tenths, and the success callback receives a device that already
        // holds 27.5.
        runBlocking { service.updatePoolTargetTemperature(27.5, { target = it.poolTargetTemperature }, {}) }
        assertEquals(275, pump["pool.target"])
        assertEquals(27.5, target, 0.0)
    }

    @Test
    fun aRefusedAnswerShowsTheConnectionErrorAndKeepsTheSwitch() {
        signIn()
        app.click("Heating")
        app.until { switch.assertIsOn() }
        // No toast before the click, so the later toast can only come from the refused write.
        assertFalse(ShadowToast.showedToast("Error connecting to the device"))
        pump["heating.enabled"] = 1
        pump["key"] = "changed"
        app.click(switch)
        app.until { assertTrue(ShadowToast.showedToast("Error connecting to the device")) }
        // The refused write leaves the pump's flag at 1.
        assertEquals(1, pump["heating.enabled"])

        // the switch again, once the pump no longer answers
        pump.stop()
        // Clears the earlier toast, so the check below sees only a new one.
        ShadowToast.reset()
        app.click(switch)
        app.until { assertTrue(ShadowToast.showedToast("Error connecting to the device")) }
    }
}
