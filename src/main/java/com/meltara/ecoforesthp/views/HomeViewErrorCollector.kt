/*
 * Builds a collector that shows a long toast with the device connection error string when it
 * collects true, and ignores false.
 */
package com.meltara.ecoforesthp.views

import android.content.Context
import android.widget.Toast
import com.meltara.ecoforesthp.R
import kotlinx.coroutines.flow.FlowCollector

fun createHomeViewErrorCollector(context: Context): FlowCollector<Boolean>{
    return FlowCollector {
        if (it) {
            Toast.makeText(context, R.string.ErrorConnectingDevice, Toast.LENGTH_LONG).show()
        }
    }
}
