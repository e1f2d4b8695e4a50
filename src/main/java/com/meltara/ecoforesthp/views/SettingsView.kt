/*
 * Builds the settings screen as a controlled form: three text fields show values from
 * SettingsViewModel's uiState, and every keystroke goes back through the matching update method,
 * so the model holds the edits. The Apply button calls applyChanges on the model. The app's own
 * version name and code are read from PackageManager and shown in the footer. A preview composable
 * wraps the screen in the app theme.
 */
package com.meltara.ecoforesthp.views

import android.os.Build
import android.content.pm.PackageManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltara.ecoforesthp.R
import com.meltara.ecoforesthp.ui.theme.MeltaraHPTheme
import com.meltara.ecoforesthp.viewmodels.SettingsViewModel

/**
 * Because of this annotation the screen renders directly in the preview tool, using the default
 * viewModel built from SettingsViewModel.Factory.
 */
@Preview(locale = "pl")
@Composable
fun SettingsView(modifier: Modifier = Modifier, model: SettingsViewModel = viewModel(factory = SettingsViewModel.Factory)) {
    // Each field shows a value from this state, so typed text only appears once the model
    // publishes a new state.
    val state by model.uiState.collectAsState()
    val context = LocalContext.current
    val packageManager = context.packageManager
    val packageName = context.packageName
    // On API 33 and later the PackageInfoFlags overload is used; older devices use the int
    // overload. In both branches, flag 0 requests no extra package details.
    val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
    } else {
        @Suppress("DEPRECATION")
        packageManager.getPackageInfo(packageName, 0)
    }
    Column(modifier = modifier.fillMaxSize()) {
        // weight(1F, true) gives this scrolling column all the height the outer column has left
        // over, so the button and version text stay at the bottom while the fields scroll.
        Column(modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .weight(1F, true)
            .padding(10.dp)) {
            // KeyboardType.Number only selects the soft keyboard layout; this view does not filter
            // the characters entered.
            OutlinedTextField(
                value = state.serialNumber,
                onValueChange = { model.updateSerialNumber(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.serial_number)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            Box(Modifier.height(10.dp))
            // This visibility flag lives only in the UI, not in the model. It starts hidden, and
            // rememberSaveable keeps it across configuration changes.
            var passwordVisible by rememberSaveable { mutableStateOf(false) }
            OutlinedTextField(
                value = state.key,
                onValueChange = { model.updateKey(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.key)) },
                singleLine = true,
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = {
                    val image = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff
                    val description = "Show/hide password"
                    IconButton(onClick = { passwordVisible = !passwordVisible }){
                        // The description is the icon's accessibility label, and it is not
                        // translated.
                        Icon(imageVector = image, description)
                    }
                },
            )
            Box(Modifier.height(10.dp))
            OutlinedTextField(
                value = state.nety,
                onValueChange = { model.updateNety(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.nety)) },
                singleLine = true,
            )
        }
        // The fields already push each edit into the model; this button asks the model to apply
        // them.
        Button(
            onClick = { model.applyChanges() },
            content = { Text(stringResource(R.string.apply)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 0.dp)
        )
        // versionCode is deprecated on newer APIs in favour of longVersionCode, so the deprecation
        // warning is suppressed here.
        @Suppress("DEPRECATION")
        Text("Version: " + packageInfo.versionName + ", Code: " + packageInfo.versionCode, color = Color.LightGray, fontSize = 12.sp, modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 5.dp))
    }
}

@Preview(locale = "pl")
@Composable
fun PreviewSettingsView() {
    // The full-size Surface gives the previewed screen the theme's background and content colours.
    MeltaraHPTheme(false, false) {
        Surface(Modifier.fillMaxSize()) {
            SettingsView()
        }
    }
}
