package com.meltara.ecoforesthp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import com.meltara.ecoforesthp.coordinators.datacoordinator.DataCoordinator
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

/**
 * Drives the app as a user would, through the compose rule that started MainActivity: typing,
 * clicking, letting the clock run, reading what the screen shows.
 */
class AppDriver(val rule: ComposeTestRule) {

    fun type(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    fun click(text: String) {
        rule.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true).onFirst().performClick()
        settle()
    }

    fun click(node: SemanticsNodeInteraction) {
        node.performClick()
        settle()
    }

    /** Lets the app's clock run [seconds], a second at a time, giving each request time to be answered. */
    fun wait(seconds: Int) = repeat(seconds) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        settle()
    }

    /** Lets requests in flight be answered without moving the clock. */
    fun settle() = repeat(10) {
        Thread.sleep(30)
        rule.waitForIdle()
    }

    /** Runs [check] again while requests are answered, up to 20 s: a slow machine answers late. */
    fun until(check: () -> Unit) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            try {
                return check()
            } catch (e: AssertionError) {
                if (System.currentTimeMillis() > end) throw e
            }
            settle()
        }
    }

    fun settings(serial: String, key: String, nety: String) {
        type("Serial number", serial)
        type("Key", key)
        type("NetY", nety)
        click("Apply")
        wait(3)
    }

    /** Every text on the screen, in drawing order. */
    fun texts(): List<String> = rule.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        }.filter { it.isNotBlank() }

    companion object {
        /** The stored settings and price outlive an app in the same JVM; each run starts without them. */
        fun clearStore() {
            runBlocking {
                DataCoordinator.shared.context?.let { context ->
                    DataCoordinator.shared.getDataStore(context).edit { it.clear() }
                }
            }
        }
    }
}
