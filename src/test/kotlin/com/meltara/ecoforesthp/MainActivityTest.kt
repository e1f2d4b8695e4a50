/*
 * Runs MainActivity with an empty store and checks the path from first start to live status.
 * Settings are typed and applied, the Synchronizing overlay blocks taps, and Home then shows the
 * pump's values. The other tests cover settings kept across a restart and polls that fail until
 * the app returns to Settings.
 */
package com.meltara.ecoforesthp

import android.content.pm.ActivityInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.meltara.ecoforesthp.uistate.MainScreenTabs
import com.meltara.ecoforesthp.viewmodels.MainScreenViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTestBase() {

    @Test
    fun opensOnSettingsWithBothBarsAndPortraitLock() {
        // An empty store opens on Settings, so its fields and the version line show beside both
        // bars.
        for (text in listOf("Home", "Configuration", "Program", "DHW", "Heating", "Pool", "Refrigeration",
                "Performance", "Serial number", "Key", "NetY", "Apply", "Version: 1.0, Code: 1")) {
            rule.onNodeWithText(text).assertExists(text)
        }
        // MainScreen's LockScreenOrientation has set this on the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, rule.activity.requestedOrientation)
    }

    @Test
    fun applyingSettingsSynchronizesThenShowsTheLiveStatus() {
        // The pump sends -35, and the screen shows -3.5 ºC below.
        pump["outdoor"] = -35
        pump["pool.enabled"] = 1
        app.type("Serial number", "1234")
        app.type("Key", "secret")
        app.type("NetY", "2NET12345")
        app.click("Apply")
        app.settle()
        rule.onNodeWithText("Synchronizing").assertIsDisplayed()
        // the overlay takes the tap: the tab stays
        app.click("Configuration")
        // Apply has already moved the app to HOME, so HOME here means the Configuration tap never
        // reached the bar.
        assertEquals(MainScreenTabs.HOME, viewModel<MainScreenViewModel>(MainScreenViewModel.Factory).uiState.value.currentTab)

        app.wait(3)
        app.until { rule.onNodeWithText("Synchronizing").assertDoesNotExist() }
        val texts = app.texts()
        // Each entry must equal a whole text node. "3.5 kW\nPF 3.5" is one text with a line break.
        for (text in listOf("-3.5 ºC", "ON", "3.5 kW\nPF 3.5", "Heat pump", "Active", "45 ºC", "Stand-by")) {
            assertTrue("$text in $texts", text in texts)
        }
        // DHW runs (ACTIVE shows the temperature), heating waits, pool is enabled, cooling is off
        assertEquals(listOf("Stand-by", "Pool", "Stand-by", "Refrigeration", "OFF"),
            texts.subList(texts.indexOf("Heating") + 1, texts.indexOf("Refrigeration") + 2))
        // the status block starts below the header, leaving the outdoor temperature whole
        assertTrue(rule.onNodeWithContentDescription("Status").fetchSemanticsNode().boundsInRoot.top >=
            rule.onNodeWithText("-3.5 ºC").fetchSemanticsNode().boundsInRoot.bottom)
        assertEquals(MainScreenTabs.HOME, viewModel<MainScreenViewModel>(MainScreenViewModel.Factory).uiState.value.currentTab)

        // the next poll, 30 s later, brings the pump's new state
        pump["status"] = 3
        app.wait(30)
        app.until { assertTrue("Inactive" in app.texts()) }
    }

    @Test
    fun storedSettingsComeBackOnTheNextStart() {
        signIn()
        // Closing ends the activity but keeps the store, which clearStore empties only in @After.
        rule.activityRule.scenario.close()

        ActivityScenario.launch(MainActivity::class.java).use {
            app.settle()
            app.wait(3)
            awaitHome()
            app.click("Configuration")
            rule.onNodeWithText("1234").assertExists()
            rule.onNodeWithText("2NET12345").assertExists()
            // The key field hides its value until the show/hide toggle is clicked.
            rule.onNodeWithText("secret").assertDoesNotExist()
            app.click("Show/hide password")
            rule.onNodeWithText("secret").assertExists()
        }
    }

    @Test
    fun failedPollsToastAndGiveUpBackToSettings() {
        // no stand-in listens on this port
        val giveUp = "Could not reach the heat pump, check the settings"
        app.settings("1234", "secret", "2NET12346")
        app.until { assertTrue(ShadowToast.showedToast("Connection error")) }
        // The first failed poll gives only the connection toast, not the give-up one.
        assertFalse(ShadowToast.showedToast(giveUp))

        // two more failed polls, 5 s apart
        for (second in 1..20) if (!ShadowToast.showedToast(giveUp)) app.wait(1)
        assertTrue(ShadowToast.showedToast(giveUp))
        rule.onNode(hasText("Apply")).assertExists()
        // Giving up brings back the Settings tab, with Apply on screen.
        assertEquals(MainScreenTabs.SETTINGS, viewModel<MainScreenViewModel>(MainScreenViewModel.Factory).uiState.value.currentTab)
    }
}
