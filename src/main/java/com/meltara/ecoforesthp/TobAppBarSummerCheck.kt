/*
 * Composable trailing slot for the SUMMER program entry. A 20 by 20 dp check icon appears only if
 * the held UI state's current program equals SUMMER, and nothing is composed in any other case.
 */
package com.meltara.ecoforesthp

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.meltara.ecoforesthp.uistate.MainActivityUIState
import com.meltara.ecoforesthp.uistate.ProgramOptions

class TobAppBarSummerCheck(private val uiState: MainActivityUIState) : @Composable () -> Unit {

    @Composable
    override fun invoke() {

        if (uiState.currentProgram == ProgramOptions.SUMMER)
            // With contentDescription set to null, accessibility services see the check as
            // decoration only.
            Icon(painterResource(R.drawable.ic_check),
                contentDescription = null,
                modifier = Modifier.height(20.dp).width(20.dp))
    }
}
