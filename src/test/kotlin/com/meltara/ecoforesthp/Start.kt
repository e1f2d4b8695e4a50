package com.meltara.ecoforesthp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import heatpump.HeatPumpStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The start: MainActivity with MyApplication under Robolectric, as the host starts them, and the
 * heat pump stand-in beside it (state file: -Dpump.state). -Dsteps runs what a user does, each
 * step after a ';': "Label=text" types into a field, "wait N" lets N seconds pass, any other step
 * clicks what shows that text. Then it prints the texts on the screen and saves a PNG of it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val pump = HeatPumpStandIn(File(System.getProperty("pump.state", "stubs/pump-state.properties"))).start()
        try {
            val app = AppDriver(rule)
            app.settle()
            System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
                when {
                    step.contains('=') -> app.type(step.substringBefore('='), step.substringAfter('='))
                    step.startsWith("wait ") -> app.wait(step.substringAfter(' ').trim().toInt())
                    else -> app.click(step)
                }
            }
            app.settle()
            val png = File(System.getProperty("screen", "target/screen.png"))
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            png.parentFile?.mkdirs()
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen texts:\n  " + app.texts().joinToString("\n  "))
            ShadowToast.getTextOfLatestToast()?.let { println("Last toast: $it") }
            println("Screen saved to ${png.absolutePath}")
        } finally {
            pump.stop()
        }
    }
}
