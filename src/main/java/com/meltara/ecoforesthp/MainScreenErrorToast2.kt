/*
 * Receives Boolean emissions and shows the connection error message as a long toast only when one
 * is true.
 */
package com.meltara.ecoforesthp

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

class MainScreenErrorToast2(private val context: Context) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {

        if (value)
            Toast.makeText(context, R.string.ErrorConnectingDevice, Toast.LENGTH_LONG).show()
    }
}
