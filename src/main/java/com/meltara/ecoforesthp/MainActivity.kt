/*
 * Starts the app's Compose UI. The activity sets its content to a themed root, which gets the main
 * screen view model through its factory and passes it to the main screen.
 */
package com.meltara.ecoforesthp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltara.ecoforesthp.ui.theme.MeltaraHPTheme
import com.meltara.ecoforesthp.viewmodels.MainScreenViewModel

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {//parameter content: @Composable()
            ComposeMyTheme()
        }
    }
}


@Preview(showBackground = true, device = MeltaraHPDevice, showSystemUi = true,)
@Composable
private fun ComposeMyTheme() {
    MeltaraHPTheme {//parameter content: @Composable()
        // viewModel() returns the instance scoped to the activity's store, so recreation such as
        // rotation reuses it rather than building a new one through Factory.
        val viewModel: MainScreenViewModel = viewModel(factory = MainScreenViewModel.Factory)
        MainScreen(viewModel)
    }
}
