/*
 * Supplies a disposable-effect result whose cleanup step does nothing at all.
 */
package com.meltara.ecoforesthp

import androidx.compose.runtime.DisposableEffectResult

class LockScreenOrientationNoopDispose : DisposableEffectResult {

    override fun dispose() {}
}
