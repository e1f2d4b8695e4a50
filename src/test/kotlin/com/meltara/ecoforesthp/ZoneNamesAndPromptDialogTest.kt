/*
 * Tests two pieces on their own, without the app's screens: per-zone names kept through
 * DataCoordinator, and PromptDialog composed directly into an empty Compose rule. The store is
 * cleared after each test, so names set in one test cannot show up in another. The dialog test
 * watches its two callbacks through local variables.
 */
package com.meltara.ecoforesthp

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.meltara.ecoforesthp.coordinators.datacoordinator.DataCoordinator
import com.meltara.ecoforesthp.coordinators.datacoordinator.getZoneName
import com.meltara.ecoforesthp.coordinators.datacoordinator.setZoneName
import com.meltara.ecoforesthp.views.PromptDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// A dialog with a text field never gets idle under a screen size qualifier (robolectric#8460)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "port")
class ZoneNamesAndPromptDialogTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Runs after each test, so a name stored here cannot change the defaults in other tests.
     */
    @After
    fun clearStore() = AppDriver.clearStore()

    @Test
    fun zoneNamesAreStoredPerZoneAndBlankGivesTheDefaultBack() = runBlocking {
        val data = DataCoordinator.shared
        // With no name stored, zone 1 with 3 as the second argument gives "Group 3".
        assertEquals("Group 3", data.getZoneName(1, 3))
        data.setZoneName(1, "Kitchen")
        data.setZoneName(2, "Bedroom")
        assertEquals("Kitchen", data.getZoneName(1, 3))
        assertEquals("Bedroom", data.getZoneName(2, 3))

        // A name of only spaces removes zone 1's name, and the default comes back; zone 2 keeps
        // its own name.
        data.setZoneName(1, "  ")
        assertEquals("Group 3", data.getZoneName(1, 3))
        assertEquals("Bedroom", data.getZoneName(2, 3))
    }

    @Test
    fun promptDialogHandsBackTheEditedTextOrDismisses() {
        var confirmed: String? = null
        var dismissed = 0
        rule.setContent {
            // The arguments are the title, the starting text, the dismiss label and its callback,
            // then the confirm label and its callback.
            PromptDialog("Zone name", "Kitchen", "Cancel", { dismissed++ }, "OK") { confirmed = it }
        }
        rule.onNodeWithText("Zone name").assertExists()
        // Matches the field by its starting text, so this also checks that "Kitchen" was filled
        // in.
        rule.onNode(hasSetTextAction() and hasText("Kitchen")).performTextReplacement("Living room")
        rule.onNodeWithText("OK").performClick()
        // OK hands the edited text to the confirm callback and does not call dismiss.
        assertEquals("Living room", confirmed)
        assertEquals(0, dismissed)

        rule.onNodeWithText("Cancel").performClick()
        // Cancel calls only the dismiss callback, once.
        assertEquals(1, dismissed)
    }
}
