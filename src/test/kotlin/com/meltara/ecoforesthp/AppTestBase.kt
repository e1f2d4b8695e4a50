package com.meltara.ecoforesthp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import heatpump.HeatPumpStandIn
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith

/** MainActivity as the app starts it, the heat pump stand-in beside it, an empty store after each test. */
@RunWith(AndroidJUnit4::class)
abstract class AppTestBase {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    val app by lazy { AppDriver(rule) }
    lateinit var pump: HeatPumpStandIn

    @Before
    fun startPump() {
        pump = HeatPumpStandIn().start()
    }

    @After
    fun stopPump() {
        app.settle()
        pump.stop()
        AppDriver.clearStore()
    }

    /** Types the stand-in's settings on the Settings tab, applies them and waits for Home's data. */
    fun signIn() {
        app.settings("1234", "secret", "2NET12345")
        awaitHome()
    }

    /** Waits for Home and then for the pump's first answer: until it comes, the overlay takes every tap. */
    fun awaitHome() {
        app.until { rule.onNodeWithText("Heat pump").assertExists() }
        app.until { rule.onNodeWithText("Synchronizing").assertDoesNotExist() }
    }

    /** The view model that a screen of the activity holds. */
    inline fun <reified T : ViewModel> viewModel(factory: ViewModelProvider.Factory): T =
        ViewModelProvider(rule.activity, factory)[T::class.java]
}
