/*
 * Builds the app's main Compose screen, which follows state from MainScreenViewModel and sends
 * user actions back to it. MainScreen collects uiState and the two error-toast flows, and locks
 * the screen to portrait. It lays out a Scaffold with TobAppBar on top, BottomNavigationBar below
 * and a body chosen by currentTab. While loading or synchronizing it covers everything with a
 * blocking overlay. Both bars share the NavigationBar helper, which calls setSelectedTab on each
 * tap, and the program dropdown is opened and closed through uiState.expandProgram and
 * hideProgram.
 */
package com.meltara.ecoforesthp

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltara.ecoforesthp.models.NavigationItem
import com.meltara.ecoforesthp.ui.theme.MeltaraHPTheme
import com.meltara.ecoforesthp.ui.theme.gray2
import com.meltara.ecoforesthp.ui.theme.gray3
import com.meltara.ecoforesthp.ui.theme.green
import com.meltara.ecoforesthp.ui.theme.transparentBlack
import com.meltara.ecoforesthp.uistate.MainActivityUIState
import com.meltara.ecoforesthp.uistate.MainScreenTabs
import com.meltara.ecoforesthp.uistate.ProgramOptions
import com.meltara.ecoforesthp.viewmodels.MainScreenViewModel
import com.meltara.ecoforesthp.views.CoolingView
import com.meltara.ecoforesthp.views.HPHeader
import com.meltara.ecoforesthp.views.HeatingView
import com.meltara.ecoforesthp.views.HomeView
import com.meltara.ecoforesthp.views.PerformanceView
import com.meltara.ecoforesthp.views.PoolView
import com.meltara.ecoforesthp.views.SHWView
import com.meltara.ecoforesthp.views.SettingsView

@Composable
fun MainScreen(
    model: MainScreenViewModel = viewModel(factory = MainScreenViewModel.Factory),
) {
    // Captured once here so the long-lived toast collectors below can use it outside composable
    // scope.
    val context = LocalContext.current
    val uiState by model.uiState.collectAsState()

    // The constant key starts this collector once when MainScreen enters composition, so
    // recompositions don't restart it. It is cancelled when MainScreen leaves. Only true emissions
    // show a toast; false values are ignored.
    LaunchedEffect(true) {
        model.showConnectionErrorToast.collect { show ->
            if (show) {
                Toast.makeText(context, context.getString(R.string.ConnectionError), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // A separate effect is needed because collect suspends for the life of the flow, so one
    // coroutine cannot collect both flows one after the other.
    LaunchedEffect(true) {
        model.showMaxRetriesErrorToast.collect { show ->
            if (show) {
                Toast.makeText(context, context.getString(R.string.MaxRetriesError), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The previous orientation is restored when MainScreen leaves composition.
    LockScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

    // Only the Scaffold's top and bottom insets are applied to the body; horizontal padding is
    // forced to 0dp so tab views can span the full width.
    Scaffold(
        topBar = { TobAppBar(model, uiState) },
        bottomBar = { BottomNavigationBar(model, uiState.currentTab) },
    ) { padding ->
        Column (
            modifier = Modifier
                .padding(
                    PaddingValues(
                        0.dp,
                        padding.calculateTopPadding(),
                        0.dp,
                        padding.calculateBottomPadding()
                    )
                )
        ) {
            HPHeader(uiState)

            // The else branch catches every tab not listed, including PERFORMANCE and PROGRAM, so
            // selecting PROGRAM as a tab shows PerformanceView.
            when(uiState.currentTab) {
                MainScreenTabs.HOME -> HomeView(navigateCallback = { model.setSelectedTab(it) })
                MainScreenTabs.SHW -> SHWView()
                MainScreenTabs.HEATING -> HeatingView()
                MainScreenTabs.COOLING -> CoolingView()
                MainScreenTabs.POOL -> PoolView()
                MainScreenTabs.SETTINGS -> SettingsView()
                else -> PerformanceView()
            }
        }
    }
    // This Box is a sibling emitted after the Scaffold, so it draws on top of it in a stacking
    // parent. It fills the screen with a translucent scrim, and either flag alone is enough to
    // show it.
    if (uiState.isLoading || uiState.synchronizing) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(transparentBlack)
                .pointerInput(Unit) {
                    // swallow taps so the screen below cannot be used while loading
                    detectTapGestures(
                        onTap = {
                        }
                    )
                }
            ,
            contentAlignment = Alignment.Center
        ) {
            Card {
                Column (modifier = Modifier.padding(20.dp,40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(modifier = Modifier.padding(0.dp,0.dp,0.dp,20.dp))
                    Text(text = stringResource(R.string.SynchronizeHeaderLabel1))
                    Text(text = stringResource(R.string.SynchronizeHeaderLabel2))
                }
            }
        }
    }
}

/**
 * Lays out the header logo next to the top navigation items and hosts the program dropdown. The
 * Program item's icon reflects the current program, not the selected tab.
 */
@Composable
fun TobAppBar(
    viewModel: MainScreenViewModel,
    uiState: MainActivityUIState,
) {
    val topBarItems = listOf(
        NavigationItem(
            title=stringResource(R.string.Home),
            icon= painterResource(R.drawable.ico_inicio),
            contentDescription= stringResource(R.string.Home),
            tab= MainScreenTabs.HOME
        ),
        NavigationItem(
            title=stringResource(R.string.Configuration),
            icon= painterResource(R.drawable.ico_gear),
            contentDescription= stringResource(R.string.Configuration),
            tab= MainScreenTabs.SETTINGS
        ),
        NavigationItem(
            title=stringResource(R.string.Program),
            icon = when(uiState.currentProgram) {
                // This when is used as a value and has no else, so it must be exhaustive. Any new
                // ProgramOptions value needs its own branch here.
                ProgramOptions.AUTO -> painterResource(R.drawable.ico_auto)
                ProgramOptions.MIXED -> painterResource(R.drawable.ico_mixto)
                ProgramOptions.SUMMER -> painterResource(R.drawable.ico_verano)
                ProgramOptions.WINTER -> painterResource(R.drawable.ico_invierno)
            },
            contentDescription=stringResource(R.string.Program),
            tab= MainScreenTabs.PROGRAM
        ),
    )
    Row(
        modifier = Modifier.fillMaxWidth().padding(20.dp, 0.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With weights 1 and 1.5, the logo gets 40% and the navigation 60% of the width left after
        // the 20dp side padding. For example, a 400dp row leaves 360dp, split into 144dp and
        // 216dp.
        Image(
            painter = painterResource(R.drawable.ico_meltara_header),
            contentDescription = "MeltaraHP",
            modifier = Modifier.weight(1f),
            alignment = Alignment.CenterStart,
        )
        // The DropdownMenu is placed inside this Box so it anchors to the navigation area rather
        // than to the logo.
        Box(modifier = Modifier.weight(1.5f), contentAlignment = Alignment.TopStart) {
            NavigationBar(topBarItems, viewModel, uiState.currentTab)
            // Visibility is driven only by uiState.expandProgram. Tapping outside calls
            // hideProgram, and this code does not close the menu after a selection.
            DropdownMenu(expanded = uiState.expandProgram, onDismissRequest = {viewModel.hideProgram()}) {
                // The menu order is Auto, Winter, Summer, Mixed, unlike the icon when above. Each
                // item shows a green check only when it equals currentProgram, so at most one is
                // checked.
                DropdownMenuItem(text = {
                    Text(stringResource(R.string.Auto))
                }, onClick = { viewModel.setProgram(ProgramOptions.AUTO) },
                    leadingIcon = {
                        Icon(painterResource(R.drawable.ico_auto), null)
                    },
                    trailingIcon = {
                        if(uiState.currentProgram == ProgramOptions.AUTO) {
                            Icon(painterResource(R.drawable.ico_check_green), null)
                        }
                    }
                )
                DropdownMenuItem(text = {
                    Text(stringResource(R.string.Winter))
                }, onClick = { viewModel.setProgram(ProgramOptions.WINTER) },
                    leadingIcon = {
                        Icon(painterResource(R.drawable.ico_invierno), null)
                    },
                    trailingIcon = {
                        if(uiState.currentProgram == ProgramOptions.WINTER) {
                            Icon(painterResource(R.drawable.ico_check_green), null)
                        }
                    }
                )
                DropdownMenuItem(text = {
                    Text(stringResource(R.string.Summer))
                }, onClick = { viewModel.setProgram(ProgramOptions.SUMMER) },
                    leadingIcon = {
                        Icon(painterResource(R.drawable.ico_verano), null)
                    },
                    trailingIcon = {
                        if(uiState.currentProgram == ProgramOptions.SUMMER) {
                            Icon(painterResource(R.drawable.ico_check_green), null)
                        }
                    }
                )
                DropdownMenuItem(text = {
                    Text(stringResource(R.string.Mixed))
                }, onClick = { viewModel.setProgram(ProgramOptions.MIXED) },
                    leadingIcon = {
                        Icon(painterResource(R.drawable.ico_mixto), null)
                    },
                    trailingIcon = {
                        if(uiState.currentProgram == ProgramOptions.MIXED) {
                            Icon(painterResource(R.drawable.ico_check_green), null)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Draws a thin divider above the five mode tabs. Selection is decided by comparing each item's tab
 * with selectedTab.
 */
@Composable
fun BottomNavigationBar(
    viewModel: MainScreenViewModel,
    selectedTab: MainScreenTabs,
) {
    val bottomBarItems = listOf(
        NavigationItem(
            title=stringResource(R.string.DHW),
            icon= painterResource(R.drawable.ico_acs),
            contentDescription= stringResource(R.string.DHW),
            tab= MainScreenTabs.SHW
        ),
        NavigationItem(
            title=stringResource(R.string.Heating),
            icon= painterResource(R.drawable.ico_calefaccion),
            contentDescription= stringResource(R.string.Heating),
            tab= MainScreenTabs.HEATING
        ),
        NavigationItem(
            title=stringResource(R.string.Pool),
            icon= painterResource(R.drawable.ico_piscina),
            contentDescription= stringResource(R.string.Pool),
            tab= MainScreenTabs.POOL
        ),
        NavigationItem(
            title=stringResource(R.string.Refrigeration),
            icon= painterResource(R.drawable.ico_refrigeracion),
            contentDescription= stringResource(R.string.Refrigeration),
            tab= MainScreenTabs.COOLING
        ),
        NavigationItem(
            title=stringResource(R.string.Performance),
            icon= painterResource(R.drawable.ico_rendimiento),
            contentDescription= stringResource(R.string.Performance),
            tab= MainScreenTabs.PERFORMANCE
        ),
    )

    Column{
        // 15dp horizontal padding keeps the divider from touching the screen edges.
        HorizontalDivider(
            modifier = Modifier.padding(15.dp, 0.dp),
            color = gray3
        )

        NavigationBar(bottomBarItems, viewModel, selectedTab)
    }
}

/**
 * This function shares its name with Material 3's NavigationBar. The call inside still resolves to
 * the Material version, because it passes modifier, containerColor and a content lambda, and those
 * don't match this overload's required items, viewModel and selectedTab.
 */
@Composable
fun NavigationBar(
    items: List<NavigationItem>,
    viewModel: MainScreenViewModel,
    selectedTab: MainScreenTabs,
    modifier: Modifier = Modifier,
) {
    // The fixed 70dp height and transparent container let the bar blend into whichever bar hosts
    // it.
    NavigationBar (
        modifier = modifier.height(70.dp),
        containerColor = Color.Transparent
    ) {
        // An item is highlighted only when its tab equals selectedTab exactly. The PROGRAM item is
        // therefore green only while currentTab is PROGRAM.
        items.forEach { item ->
            val selected = selectedTab == item.tab
            // A transparent indicator removes the selection pill, so green versus gray2 color is
            // the only visual cue of selection.
            val colors = NavigationBarItemDefaults.colors(
                selectedIconColor = green,
                selectedTextColor = green,
                indicatorColor = Color.Transparent,
                unselectedIconColor = gray2,
                unselectedTextColor = gray2
            )

            NavigationBarItem(
                selected = selected,
                onClick = {
                    // PROGRAM opens the program menu instead of becoming the tab
                    viewModel.setSelectedTab(item.tab)
                },
                icon = {
                    Icon(
                        painter = item.icon,
                        contentDescription = item.contentDescription,
                        modifier = Modifier.size(24.dp)
                    )
                },
                label = {
                    Text(text = item.title)
                },
                alwaysShowLabel = true,
                colors = colors,
            )
        }
    }
}

/**
 * Forces the given ActivityInfo orientation while this composable is in composition and puts back
 * the earlier value on dispose.
 */
@Composable
fun LockScreenOrientation(orientation: Int) {
    val context = LocalContext.current
    // The Unit key means a later call with a different orientation argument is not applied until
    // the effect leaves and re-enters composition.
    DisposableEffect(Unit) {
        // If no Activity is reachable from the context, nothing is changed and disposal does
        // nothing.
        val activity = context.findActivity() ?: return@DisposableEffect onDispose {}
        // Saved before overwriting so onDispose can restore exactly what was requested before, not
        // a fixed default.
        val originalOrientation = activity.requestedOrientation
        activity.requestedOrientation = orientation
        onDispose {
            // restore original orientation when view disappears
            activity.requestedOrientation = originalOrientation
        }
    }
}

/**
 * Walks down the ContextWrapper chain through baseContext until it reaches an Activity. It returns
 * null if it reaches a context that is neither an Activity nor a wrapper.
 */
internal fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

@Preview(showBackground = true)
@Composable
fun MainScreenPreview() {
    // The preview renders MainScreen with its default view model from MainScreenViewModel.Factory,
    // so it depends on whatever that factory builds.
    MeltaraHPTheme(false, false) {
        MainScreen()
    }
}

/**
 * Ties any LifecycleObserver to a Lifecycle for as long as the calling composable stays in
 * composition.
 */
@Composable
public fun <T : LifecycleObserver> T.ObserveLifecycleEvents(lifecycle: Lifecycle) {
    // Keyed on lifecycle, so passing a different Lifecycle removes the observer from the old one
    // before adding it to the new one.
    DisposableEffect(lifecycle) {
        // For a standard LifecycleRegistry, adding an observer also replays events up to the
        // current state, so the observer catches up immediately.
        lifecycle.addObserver(this@ObserveLifecycleEvents)
        onDispose {
            // Removing on dispose stops the lifecycle from keeping a reference to the observer
            // after the composable is gone.
            lifecycle.removeObserver(this@ObserveLifecycleEvents)
        }
    }
}
