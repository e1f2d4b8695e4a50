/*
 * Renders the heating screen, whose HeatingView collects the model's uiState, passes the hosting
 * lifecycle to the model, and shows a long Toast whenever the model's showError flow emits true.
 * Its one control is a switch whose checked state always comes from uiState.enabled, so it redraws
 * only when the model publishes new state. HeatingTemperatureSelector is a separate, stateless row
 * of decrease and increase controls around a temperature label, and it forwards taps to optional
 * callbacks. Two previews render each composable inside the app theme.
 */
package com.meltara.ecoforesthp.views

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltara.ecoforesthp.ObserveLifecycleEvents
import com.meltara.ecoforesthp.R
import com.meltara.ecoforesthp.ui.theme.MeltaraHPTheme
import com.meltara.ecoforesthp.ui.theme.gray3
import com.meltara.ecoforesthp.ui.theme.green
import com.meltara.ecoforesthp.viewmodels.HeatingViewModel

@SuppressLint("CoroutineCreationDuringComposition")
@Composable
fun HeatingView(modifier: Modifier = Modifier, model: HeatingViewModel = viewModel(factory = HeatingViewModel.Factory)) {
    val context = LocalContext.current
    // Each new uiState value recomposes this function through the delegated property.
    val uiState by model.uiState.collectAsState()
    model.ObserveLifecycleEvents(LocalLifecycleOwner.current.lifecycle)

    // The constant key starts this collection once, when the view enters composition;
    // recompositions do not restart it, and leaving composition cancels it.
    LaunchedEffect(true) {
        // Emissions of false are ignored, so only true values raise a Toast.
        model.showError.collect { showError ->
            if (showError) {
                Toast.makeText(context, R.string.ErrorConnectingDevice, Toast.LENGTH_LONG).show()
            }
        }
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The weight with fill set to true gives this scrolling column all the height left in the
        // outer column.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .weight(1f, true),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // As the only weighted child, this label takes the whole row width, so the 2f
                // ratio has no visible effect.
                Text(
                    modifier = Modifier
                        .weight(2f, true)
                        .padding(10.dp),
                    text = stringResource(R.string.Heating),
                    color = green
                )
            }

            // A 50 dp gray band whose 5 dp top padding shifts its centred contents slightly
            // downward.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(color = gray3)
                    .height(50.dp)
                    .padding(0.dp, 5.dp, 0.dp, 0.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The weight lets the label take the spare width, which pushes the switch to the
                // row's end.
                Text(
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 0.dp)
                        .align(Alignment.CenterVertically)
                        .weight(1f, true),
                    text = stringResource(R.string.Active)
                )
                // The checked argument is ignored: the model flips its own flag, then
                // updateChanges runs on the toggled state, and the switch moves only once uiState
                // reflects the change.
                Switch(
                    checked = uiState.enabled,
                    onCheckedChange = {
                        model.toggleHeatingActivate()
                        model.updateChanges()
                    },
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 0.dp)
                        .align(Alignment.CenterVertically)
                )
            }
        }
    }
}

/**
 * Draws a 30 dp row with a decrease control, a centred temperature icon with the caller's text in
 * green, and an increase control; with either callback left null, taps on that side do nothing.
 */
@Composable
fun HeatingTemperatureSelector(
    text: String,
    modifier: Modifier = Modifier,
    increaseAction: (() -> Unit)? = null,
    decreaseAction: (() -> Unit)? = null
) {
    Row(
        modifier = modifier
            .height(30.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The icon and the text beside it share the same click handler, so tapping either one
            // calls decreaseAction.
            Image(
                painter = painterResource(R.drawable.ico_menos_temperatura),
                contentDescription = "decrease temperature",
                modifier = Modifier
                    .height(25.dp)
                    .padding(start = 10.dp)
                    .clickable(
                        onClick = { decreaseAction?.invoke() }
                    )
            )
            // The label is fixed: "-" + 2 becomes "-2", which gives "-2 ºC" whatever the text
            // argument is.
            Text(
                modifier = Modifier
                    .padding(start = 5.dp, end = 10.dp)
                    .clickable(
                        onClick = { decreaseAction?.invoke() }
                    ),
                text = ("-" + 2).toString() + " ºC"
            )
        }
        // This weighted row takes the width between the two side controls, and its centred
        // arrangement keeps the icon and text in the middle.
        Row(
            modifier = Modifier
                .weight(1.0f, true)
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Image(
                painter = painterResource(R.drawable.ico_temperatura),
                contentDescription = "temperature",
                modifier = Modifier
                    .height(30.dp)
            )
            Text(
                modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 0.dp),
                text = text,
                color = green
            )
        }

        Row(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // This mirrors the decrease side, and both the icon and the text call increaseAction.
            Image(
                painter = painterResource(R.drawable.ico_mas_temperatura),
                contentDescription = "increase temperature",
                modifier = Modifier
                    .height(25.dp)
                    .padding(start = 10.dp)
                    .clickable(
                        onClick = { increaseAction?.invoke() }
                    )
            )
            // In the same way, "+" + 2 gives the fixed label "+2 ºC".
            Text(
                modifier = Modifier
                    .padding(start = 5.dp, end = 10.dp)
                    .clickable(
                        onClick = { increaseAction?.invoke() }
                    ),
                text = ("+" + 2).toString() + " ºC"
            )
        }
    }
}

@Preview
@Composable
fun HeatingTemperatureSelectorPreview() {
    MeltaraHPTheme {
        // No callbacks are passed, so the preview's buttons are inert.
        HeatingTemperatureSelector(text = "30 ºC")
    }
}

@Preview
@Composable
fun HeatingViewPreview() {
    MeltaraHPTheme {
        // HeatingView is called with its default argument, so the preview also builds its model
        // through HeatingViewModel.Factory.
        HeatingView()
    }
}
