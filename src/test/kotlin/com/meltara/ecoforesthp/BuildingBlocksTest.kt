/*
 * Checks HeatingTemperatureSelector on its own, outside the activity, by recording which callback
 * each tap reaches.
 */
package com.meltara.ecoforesthp

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.meltara.ecoforesthp.views.HeatingTemperatureSelector
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BuildingBlocksTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun heatingSelectorStepsOnlyFromItsSides() {
        val steps = mutableListOf<String>()
        rule.setContent {
            // The callbacks only append to steps, so the list keeps both the calls and their
            // order.
            HeatingTemperatureSelector("30 ºC", increaseAction = { steps += "up" }, decreaseAction = { steps += "down" })
        }
        rule.onNodeWithContentDescription("decrease temperature").performClick()
        rule.onNodeWithText("+2 ºC").performClick()
        // the icon beside the value only shows it
        rule.onNodeWithContentDescription("temperature").performClick()
        // Only the side controls fire, in tap order. Decrease gives "down" and "+2 ºC" gives "up".
        // The middle icon adds nothing, so exactly two entries remain.
        assertEquals(listOf("down", "up"), steps)
    }
}
