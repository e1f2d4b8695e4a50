/*
 * Ends a disposable effect by setting the activity's requested orientation back to the value
 * captured at construction.
 */
package com.meltara.ecoforesthp

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

class LockScreenOrientationRestore(private val activity: Activity, private val originalOrientation: Int): DisposableEffectResult {

    override fun dispose() {

        activity.requestedOrientation = originalOrientation
    }
}
