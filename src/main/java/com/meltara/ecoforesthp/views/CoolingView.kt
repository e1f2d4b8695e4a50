/*
 * Renders the refrigeration settings screen as a title row and an "Active" row whose switch
 * mirrors the view model's enabled flag. The view model's uiState is collected as Compose state,
 * so every new emission recomposes the switch. The screen also hands its lifecycle to the model
 * and shows a long toast whenever the model's showError flow emits true.
 */
package com.meltara.ecoforesthp.views

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltara.ecoforesthp.ObserveLifecycleEvents
import com.meltara.ecoforesthp.R
import com.meltara.ecoforesthp.ui.theme.MeltaraHPTheme
import com.meltara.ecoforesthp.ui.theme.gray3
import com.meltara.ecoforesthp.ui.theme.green
import com.meltara.ecoforesthp.viewmodels.CoolingViewModel

@Composable
fun CoolingView(modifier: Modifier = Modifier, model: CoolingViewModel = viewModel(factory = CoolingViewModel.Factory)) {
    val context = LocalContext.current
    val state by model.uiState.collectAsState()

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // This runs on every recomposition, and the lifecycle is handed to the model's
    // ObserveLifecycleEvents extension.
    model.ObserveLifecycleEvents(lifecycle)

    LaunchedEffect(true) { // key is always true so it tracks only once
        // collect suspends for as long as the composable stays in composition, so each emission is
        // handled; a false emission does nothing.
        model.showError.collect {
            if (it) {
                Toast.makeText(context, R.string.ErrorConnectingDevice, Toast.LENGTH_LONG).show()
            }
        }
    }

    Column(modifier = modifier
        .fillMaxSize()) {
        // weight(1f) gives this inner column all remaining height inside the outer column, and
        // verticalScroll lets its content scroll within that space.
        Column(modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .weight(1f)) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(
                    modifier = Modifier
                        .weight(2f)
                        .padding(10.dp),
                    color = green,
                    text = stringResource(R.string.Refrigeration),
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(gray3)
                    .height(50.dp)
                    .padding(top = 5.dp)
            ) {
                Text(
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 0.dp)
                        .align(Alignment.CenterVertically)
                        .weight(1f),
                    text = stringResource(R.string.Active),
                )
                // The switch keeps no state of its own, and the new value passed to
                // onCheckedChange is ignored. It moves only when uiState emits a changed enabled
                // value after toggleCoolingActivate and then updateValues are called.
                Switch(
                    checked = state.enabled,
                    onCheckedChange = {
                        model.toggleCoolingActivate()
                        model.updateValues()
                    },
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 0.dp)
                        .align(Alignment.CenterVertically)
                )
            }
        }
    }

}


@Preview
@Composable
fun CoolingViewPreview() {
    MeltaraHPTheme(darkTheme = false, dynamicColor = false) {
    }
}
