/*
 * Drives Home and the program menu end to end through MainActivity against the local pump. Each
 * test checks what the pump stores and what MainScreenViewModel's state holds. A write reaches the
 * pump at once, but the screen changes only after the next poll, which app.wait(30) brings about.
 */
package com.meltara.ecoforesthp

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import com.meltara.ecoforesthp.uistate.MainScreenTabs
import com.meltara.ecoforesthp.uistate.ProgramOptions
import com.meltara.ecoforesthp.viewmodels.MainScreenViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class HomeActionsTest : AppTestBase() {
    /**
     * This is read again on each use, so it gives the state at the moment of the assertion. The
     * view model is the one the activity already holds.
     */
    private val mainScreen get() = viewModel<MainScreenViewModel>(MainScreenViewModel.Factory).uiState.value

    @Test
    fun tappingThePumpSwitchesItOffAndOn() {
        signIn()
        app.click("Status")
        // The pump holds 3 after being switched off, but the screen shows Inactive only after the
        // following poll.
        app.until { assertEquals(3, pump["status"]) }
        app.wait(30)
        app.until { assertTrue("Inactive" in app.texts()) }

        // a refused write shows the error and changes nothing
        pump["key"] = "changed"
        app.click("Status")
        // With a changed key, the pump refuses the write. The Error toast appears and the stored
        // status stays 3.
        app.until { assertTrue(ShadowToast.showedToast("Error")) }
        assertEquals(3, pump["status"])

        // taps are taken again once a poll has brought the pump's state
        pump["key"] = "secret"
        pump["pool.enabled"] = 1
        app.wait(30)
        // The text after "Pool" is that service's state, so Stand-by here proves the poll with
        // pool.enabled has arrived.
        app.until { assertEquals("Stand-by", app.texts().let { it[it.indexOf("Pool") + 1] }) }
        assertTrue("Inactive" in app.texts())
        app.click("Status")
        app.until { assertEquals(1, pump["status"]) }
        app.wait(30)
        app.until { assertTrue("Active" in app.texts()) }

        // a pump that no longer answers gives the error, not a crash
        pump.stop()
        // This clears the earlier Error toast, so the check below can only pass on a new one.
        ShadowToast.reset()
        app.click("Status")
        app.until { assertTrue(ShadowToast.showedToast("Error")) }
    }

    @Test
    fun tabsOpenOnlyForServicesThatAreNotInactive() {
        app.click("DHW")
        // Before sign-in, a bottom tab does not open and the app stays on Settings.
        assertEquals(MainScreenTabs.SETTINGS, mainScreen.currentTab)

        signIn()
        app.click("Pool")
        // pool.enabled is not set in this test, so the Pool tab does not open and Home stays.
        assertEquals(MainScreenTabs.HOME, mainScreen.currentTab)
        app.click("Heating")
        assertEquals(MainScreenTabs.HEATING, mainScreen.currentTab)
        app.click("Home")
        // ACS is Home's card text, and it reaches SHW through HomeView's navigateCallback.
        app.click("ACS")
        assertEquals(MainScreenTabs.SHW, mainScreen.currentTab)
        app.click("Performance")
        assertEquals(MainScreenTabs.PERFORMANCE, mainScreen.currentTab)
    }

    @Test
    fun theProgramMenuWritesTheChosenProgram() {
        signIn()
        assertEquals(ProgramOptions.AUTO, mainScreen.currentProgram)
        app.click("Program")
        for (text in listOf("Auto", "Winter", "Summer", "Mixed")) rule.onNodeWithText(text).assertExists()

        // Choosing Summer writes 1 to the pump and closes the menu, so Winter is no longer on
        // screen.
        app.click("Summer")
        app.until { assertEquals(1, pump["program"]) }
        assertEquals(ProgramOptions.SUMMER, mainScreen.currentProgram)
        rule.onNode(hasText("Winter")).assertDoesNotExist()

        app.click("Program")
        app.click("Auto")
        // Auto is stored on the pump as 2.
        app.until { assertEquals(2, pump["program"]) }
        assertEquals(ProgramOptions.AUTO, mainScreen.currentProgram)
    }
}
