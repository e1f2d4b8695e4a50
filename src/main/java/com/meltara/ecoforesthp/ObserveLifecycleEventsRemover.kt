/*
 * Effect cleanup that detaches the given observer from the given lifecycle, so it stops receiving
 * events once the effect is disposed.
 */
package com.meltara.ecoforesthp

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

class ObserveLifecycleEventsRemover(private val lifecycle: Lifecycle, private val observer: LifecycleObserver) : DisposableEffectResult {

    override fun dispose() {

        lifecycle.removeObserver(observer)
    }
}
