/*
 * Drives the Performance screen against pump state set through `pump[...]` and checks what reaches
 * the user: the daily and monthly cards as screen texts, and the twelve-bar chart read straight
 * from the view model's UI state. It also checks the power price stored through DataCoordinator,
 * which prices each bar. Each test signs in and opens the tab before reading anything, because the
 * chart only fills once the screen has fetched from the pump.
 */
package com.meltara.ecoforesthp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.meltara.ecoforesthp.coordinators.datacoordinator.DataCoordinator
import com.meltara.ecoforesthp.coordinators.datacoordinator.getPowerPrice
import com.meltara.ecoforesthp.services.fetchEnergyHistory
import com.meltara.ecoforesthp.viewmodels.PerformanceViewModel
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PerformanceTest : AppTestBase() {
    private val chart get() = viewModel<PerformanceViewModel>(PerformanceViewModel.Factory).uiState.value.graphicData
    /**
     * Blocks on the suspend getter so assertions can compare the stored price directly.
     */
    private val storedPrice get() = runBlocking { DataCoordinator.shared.getPowerPrice() }

    @Test
    fun cardsAndChartComeFromThePump() {
        pump["daily.heat"] = 456
        signIn()
        app.click("Performance")
        // Waits for this month's bar: the monthly total of 64.0 kWh times the default price 0.1
        // gives 6.4.
        app.until { assertEquals(64.0 * 0.1, chart[LocalDate.now().monthValue - 1].energy, 1e-4) }
        val texts = app.texts()
        // daily card: heat, total, cool, SPF; then the monthly card
        for (text in listOf("45.6 kWh", "3.5 kWh", "0.0 kWh", "3.5", "210.0 kWh", "64.0 kWh", "15.0 kWh", "3.3")) {
            assertTrue("$text in $texts", text in texts)
        }
        val current = LocalDate.now().monthValue
        assertEquals((1..12).toList(), chart.map { it.month })
        // the stored price is 0.1 until one is typed; this month comes from the monthly total
        assertEquals(64.0 * 0.1, chart[current - 1].energy, 1e-4)
        // January, unless the current month is January, in which case February, so this bar comes
        // from the history and not from the monthly total.
        val other = if (current == 1) 2 else 1
        // The list holds the expected history for January and February; in March, for example,
        // other is 1 and the bar is 120.0 * 0.1 = 12.0.
        assertEquals(listOf(120.0, 110.0)[other - 1] * 0.1, chart[other - 1].energy, 1e-4)

        // both histories are in when the fetch returns, handed over on the caller's thread
        val service = (rule.activity.application as MyApplication).communicationService
        var handedOn: Thread? = null
        // runBlocking keeps the call on the test thread, so the success callback must record that
        // same thread.
        runBlocking { service.fetchEnergyHistory({ handedOn = Thread.currentThread() }, {}) }
        assertEquals(Thread.currentThread(), handedOn)
    }

    @Test
    fun aTypedPriceIsStoredAndRepricesTheChart() {
        signIn()
        app.click("Performance")
        app.until { assertTrue(chart.any { it.energy > 0 }) }
        val month = if (LocalDate.now().monthValue == 1) 2 else 1
        val price = rule.onNode(hasSetTextAction())

        // Text that is not a number stays in the field but stores 0.0, which zeroes the history
        // bars.
        price.performTextReplacement("abc")
        app.wait(1)
        rule.onNodeWithText("abc").assertExists()
        assertEquals(0.0, storedPrice, 0.0)
        assertEquals(0.0, chart[month - 1].energy, 0.0)

        price.performTextReplacement("0.25")
        app.wait(1)
        app.until { assertEquals(0.25, storedPrice, 1e-6) }
        // In any month but January this checks January: 120.0 * 0.25 = 30.0.
        assertEquals(listOf(120.0, 110.0)[month - 1] * 0.25, chart[month - 1].energy, 1e-4)

        // a new start reads the stored price back
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            app.wait(3)
            awaitHome()
            app.click("Performance")
            rule.onNodeWithText("0.25").assertExists()
        }
    }

    @Test
    fun aRefusedAnswerShowsTheConnectionError() {
        signIn()
        // The pump answers 401 when basic auth no longer matches its serial and key, so every
        // request from here on is refused.
        pump["key"] = "changed"
        app.click("Performance")
        app.until { assertTrue(ShadowToast.showedToast("Error connecting to the device")) }
    }
}
