/*
 * Renders a pool settings screen: a green title row, then a gray row with a switch whose checked
 * state comes from the model's uiState flow. Flipping the switch calls togglePoolActivate rather
 * than setting a value, so the switch moves only when the model publishes new state. The
 * composable also passes the host lifecycle to the model and shows a long toast whenever showError
 * emits true.
 */
package com.meltara.ecoforesthp.views

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import com.meltara.ecoforesthp.ui.theme.Gray3
import com.meltara.ecoforesthp.ui.theme.Green
import com.meltara.ecoforesthp.viewmodels.PoolViewModel

@Composable
fun PoolView(modifier: Modifier = Modifier, model: PoolViewModel = viewModel(factory = PoolViewModel.Factory)) {
    val context = LocalContext.current
    val state = model.uiState.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    // This runs in the composable body, so it is called again on every recomposition.
    model.ObserveLifecycleEvents(lifecycleOwner.lifecycle)
    // The key true never changes, so the collector starts once when PoolView enters composition
    // and is cancelled when it leaves. Emissions of false show nothing.
    LaunchedEffect(true) {
        model.showError.collect {
            if (it) {
                Toast.makeText(context, R.string.ErrorConnectingDevice, Toast.LENGTH_LONG).show()
            }
        }
    }
    Column(
        modifier = modifier.fillMaxSize()
    ) {
        // weight(1f, true) makes this column fill the height left in the outer column, and
        // verticalScroll lets its rows scroll within that height.
        Column(modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .weight(1f, true), verticalArrangement = Arrangement.Top) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.Pool), color = Green, modifier = Modifier
                    .weight(2f, true)
                    .padding(10.dp))
            }
            Row(modifier = Modifier
                .fillMaxWidth()
                .background(Gray3)
                .height(50.dp)
                .padding(start = 0.dp, top = 5.dp, end = 0.dp, bottom = 0.dp)) {
                Text(text = stringResource(R.string.Active), modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 0.dp)
                    .align(Alignment.CenterVertically)
                    .weight(1f, true))
                // The new checked value passed to onCheckedChange is ignored, and the switch shows
                // uiState's enabled value.
                Switch(checked = state.value.enabled, onCheckedChange = { model.togglePoolActivate() }, modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 0.dp)
                    .align(Alignment.CenterVertically))
            }
        }
    }
}

@Preview
@Composable
fun PreviewPoolView() {
    MeltaraHPTheme(false, false) {
        // No model is passed here, so PoolView builds one through PoolViewModel.Factory.
        PoolView()
    }
}
