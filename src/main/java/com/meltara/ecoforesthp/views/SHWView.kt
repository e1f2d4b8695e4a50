/*
 * Renders a settings screen bound to an SHWViewModel: it collects the model's uiState and draws an
 * on/off switch, a current-temperature card and a desired-temperature selector, then a bottom
 * Apply button. All user input goes straight to model methods (toggleSHWActivate,
 * increaseDesiredTemperature, decreaseDesiredTemperature, applyChanges), and the UI changes only
 * when the model emits a new state. A separate showError flow is collected for as long as the
 * screen is composed, and a toast appears on each true value. TemperatureSelector is a stateless
 * row reused for the desired value.
 */
package com.meltara.ecoforesthp.views

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltara.ecoforesthp.ObserveLifecycleEvents
import com.meltara.ecoforesthp.R
import com.meltara.ecoforesthp.ui.theme.MeltaraHPTheme
import com.meltara.ecoforesthp.ui.theme.gray3
import com.meltara.ecoforesthp.ui.theme.green
import com.meltara.ecoforesthp.ui.theme.white
import com.meltara.ecoforesthp.viewmodels.SHWViewModel

/**
 * The default model comes from viewModel with the class's Factory, so recompositions within the
 * same ViewModelStoreOwner reuse one instance. Callers may pass their own model instead.
 */
@Composable
fun SHWView (
    modifier: Modifier = Modifier,
    model: SHWViewModel = viewModel(factory = SHWViewModel.Factory)
) {
    val context = LocalContext.current
    // The by delegate reads the collected State, so any read of a state field recomposes this
    // function whenever uiState emits a new value.
    val state by model.uiState.collectAsState()
    // Passes the host Lifecycle to the model's ObserveLifecycleEvents extension. Because the call
    // sits in the composable body, it is made again on every recomposition.
    model.ObserveLifecycleEvents(LocalLifecycleOwner.current.lifecycle)

    //Show errors if they arise
    LaunchedEffect(true) {
        // The key true never changes, so this coroutine starts once when the screen enters
        // composition, is not restarted by recomposition and is cancelled when the screen leaves.
        // collect suspends for the whole of that time. Emissions of false are ignored.
        model.showError.collect {
            if (it) {
                Toast.makeText(context, R.string.ErrorConnectingDevice, Toast.LENGTH_LONG).show()
            }
        }
    }
    // The inner column takes weight(1f, true), so it fills whatever height the Apply button
    // leaves. Its content scrolls while the button stays fixed at the bottom.
    Column(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(state = rememberScrollState())
                .weight(1f, true)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.DHW), modifier = Modifier
                        .weight(2f, true)
                        .padding(10.dp), color = green
                )
            }

            //ACTIVATE DHW
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = gray3)
                    .height(50.dp)
                    .padding(top = 5.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.Active),
                    modifier = Modifier
                        .padding(horizontal = 10.dp)
                        .align(Alignment.CenterVertically)
                        .weight(1f, true)
                )
                // The checked value always comes from the model. The lambda ignores the new
                // Boolean and only calls toggle, so the switch flips on screen only once the model
                // emits an updated shwEnabled.
                Switch(
                    checked = state.shwEnabled, onCheckedChange = {
                        model.toggleSHWActivate()
                    }, modifier = Modifier
                        .padding(horizontal = 10.dp)
                        .align(Alignment.CenterVertically)
                )
            }

            Box(modifier = Modifier.height(10.dp))
            //ACTUAL TEMPERATURE
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = green)
                    .padding(vertical = 5.dp),
                verticalAlignment = Alignment.Top
            ) {
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.ActualTemperature), color = white, fontSize = 20.sp, fontWeight = FontWeight.Light)
                    Box(modifier = Modifier.height(10.dp))
                    // Modifier order matters here: the border is drawn on the full 75 dp square as
                    // a circle, and the later 15 dp padding shrinks the painted icon to 45 dp, so
                    // it sits inside the ring. The tint makes it white regardless of the
                    // drawable's colours.
                    Image(
                        painter = painterResource(R.drawable.ico_temperatura),
                        contentDescription = "current_temperature",
                        modifier = Modifier
                            .height(75.dp)
                            .width(75.dp)
                            .border(
                                width = 2.dp,
                                color = Color.White,
                                CircleShape
                            )
                            .padding(15.dp), colorFilter = ColorFilter.tint(Color.White)
                    )
                    Box(modifier = Modifier.height(10.dp))
                    // currentTemperature is already a String, so it is shown exactly as the model
                    // formats it.
                    Text(state.currentTemperature, color = white, fontSize = 30.sp)
                }
            }
            Box(modifier = Modifier.height(10.dp))
            //DESIRED TEMPERATURE
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = gray3)
                    .height(50.dp)
                    .padding(top = 5.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.DesiredTemperature),
                    modifier = Modifier
                        .padding(horizontal = 10.dp)
                        .align(alignment = Alignment.CenterVertically)
                        .weight(1f, true)
                )
                // The displayed text and any limits on the value belong to the model. This screen
                // only forwards the + and − taps and applies no bounds of its own.
                TemperatureSelector(state.desiredTemperature, modifier = Modifier
                    .align(
                        alignment = Alignment.CenterVertically
                    )
                    .padding(horizontal = 10.dp),
                    increaseAction = {
                        model.increaseDesiredTemperature()
                    },
                    decreaseAction = {
                        model.decreaseDesiredTemperature()
                    }
                )
            }
        }
        // The button sits outside the scrolling column, so it is always visible. It is the one
        // control here that calls applyChanges; the switch and selector use their own model calls.
        Button(
            onClick = {
                model.applyChanges()
            }, modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            Text(stringResource(R.string.apply))
        }
    }
}

/**
 * Stateless: it displays text and reports taps. Both actions are nullable, and when one is null
 * its icon stays clickable but the tap does nothing. The row is fixed at 30 dp high, and the 25 dp
 * icons are centred within it.
 */
@Composable
fun TemperatureSelector(text: String, modifier: Modifier = Modifier, increaseAction: (() -> Unit)? = null, decreaseAction: (() -> Unit)? = null) {
    Row(modifier = modifier.height(30.dp), verticalAlignment = Alignment.Top) {
        Image(painter = painterResource(R.drawable.ico_menos_temperatura_v2),
            contentDescription = "decrease temperature",
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .height(25.dp)
                .clickable {
                    // The action is a nullable function type, so it must be null-checked. Because
                    // it is a parameter (a val), the check smart-casts it so it can be invoked
                    // directly.
                    if (decreaseAction != null) {
                        decreaseAction()
                    }
                })
        Box(modifier = Modifier.width(5.dp))
        // RoundedCornerShape(100) means 100 percent corners, which gives a pill shape. The clip
        // comes before background so the white fill takes that shape. fillMaxHeight makes the pill
        // the full 30 dp row height and 75 dp wide.
        Box(
            Modifier
                .clip(RoundedCornerShape(100))
                .width(75.dp)
                .fillMaxHeight()
                .background(white)
        ) {
            Text(
                text = text,
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        }
        Box(modifier = Modifier.width(5.dp))
        // Mirrors the decrease icon on the right. Here the height is set before the alignment,
        // which makes no difference to the result.
        Image(painter = painterResource(R.drawable.ico_mas_temperatura_v2),
            contentDescription = "increase temperature",
            modifier = Modifier
                .height(25.dp)
                .align(Alignment.CenterVertically)
                .clickable {
                    if (increaseAction != null) {
                        increaseAction()
                    }
                })
    }
}

@Preview(showBackground = true)
@Composable
fun TemperatureSelectorPreview() {
    MeltaraHPTheme(darkTheme = false, dynamicColor = false) {
    }
}

@Preview(showBackground = true)
@Composable
fun SHWViewPreview() {
    MeltaraHPTheme(darkTheme = false, dynamicColor = false) {
    }
}
