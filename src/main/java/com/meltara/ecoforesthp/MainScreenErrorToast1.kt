/*
 * Collects a Boolean flow and shows a long error toast for each true value; false values are
 * ignored.
 */
package com.meltara.ecoforesthp

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

class MainScreenErrorToast1(private val context: Context) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {

        if (value)
            Toast.makeText(context, R.string.ErrorConnectingDevice, Toast.LENGTH_LONG).show()
    }
}
