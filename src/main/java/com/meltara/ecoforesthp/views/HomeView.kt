/*
 * Builds the home screen in Jetpack Compose: a heat pump status block on top and a two-by-two grid
 * of service cells below, placed with ConstraintLayout. HomeView reads the view model's uiState as
 * Compose state and hands its fields down to both blocks. It also collects the showError flow in a
 * LaunchedEffect to show a toast for each true value. Taps go back two ways: the status icon sends
 * HomeViewAction.OnOffTotal to the view model's onAction, and each service cell calls the optional
 * navigateCallback with a MainScreenTabs value. HPHeader and ActiveService draw a separate header
 * strip from MainActivityUIState, and HomeView does not call them.
 */
package com.meltara.ecoforesthp.views

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltara.ecoforesthp.R
import com.meltara.ecoforesthp.models.EcoButtonService
import com.meltara.ecoforesthp.ui.theme.MeltaraHPTheme
import com.meltara.ecoforesthp.ui.theme.Gray1
import com.meltara.ecoforesthp.ui.theme.Gray3
import com.meltara.ecoforesthp.ui.theme.Green
import com.meltara.ecoforesthp.ui.theme.White
import com.meltara.ecoforesthp.uistate.EcoButtonStatus
import com.meltara.ecoforesthp.uistate.HPStatus
import com.meltara.ecoforesthp.uistate.HomeViewUIState
import com.meltara.ecoforesthp.uistate.MainActivityUIState
import com.meltara.ecoforesthp.uistate.MainScreenTabs
import com.meltara.ecoforesthp.viewmodels.HomeViewModel

/**
 * The home screen shows the heat pump status on top and the four service cells below. When
 * navigateCallback is null, tapping a cell does nothing. The default view model comes from
 * HomeViewModel.Factory and is shared with other callers under the same ViewModelStoreOwner.
 */
@Composable
fun HomeView(
    modifier: Modifier = Modifier,
    navigateCallback: ((MainScreenTabs) -> Unit)? = null,
    homeViewModel: HomeViewModel = viewModel(factory = HomeViewModel.Factory),
) {
    // Error messages
    val context = LocalContext.current
    // The key is a constant, so the collector starts once when HomeView enters composition and is
    // cancelled when it leaves; recompositions in between do not restart it.
    LaunchedEffect(true) {
        // collect suspends for the life of the effect and handles each emitted value in order;
        // values of false are ignored, so nothing hides a toast that is already shown.
        homeViewModel.showError.collect { showError ->
            if (showError) {
                // The message is a fixed literal rather than a string resource. It uses the
                // context captured from LocalContext during composition.
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Constraints
    ConstraintLayout(
        modifier = modifier.fillMaxHeight()
    ) {
        // Reading the state inside the ConstraintLayout content means each new uiState value
        // recomposes this scope and passes the new fields to HPStatus and HPTemperatures together.
        val uiState by homeViewModel.uiState.collectAsState()
        // Destructuring createRefs gives one reference per name: one for the status block and one
        // for the service grid.
        val (statusRef, temperaturesRef) = createRefs()

        // Heat pump Status
        HPStatus(
            modifier = Modifier.constrainAs(statusRef) {
                // The status block's bottom links to the grid's top and the grid's top links back
                // to the status block's bottom. Together these form a vertical chain from parent
                // top to parent bottom, so the status block keeps its wrapped height and the grid
                // takes the rest.
                top.linkTo(parent.top, margin = 10.dp)
                bottom.linkTo(temperaturesRef.top)
                // Linking both start and end to the parent centres the block horizontally within
                // the layout.
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            hpStatusText = uiState.heatPumpStatusText,
            hpStatus = uiState.heatPumpStatus,
            homeViewModel = homeViewModel
        )

        // Services
        HPTemperatures(
            uiState = uiState,
            modifier = Modifier.constrainAs(temperaturesRef) {
                // The top links to the status block's bottom and the height fills the constraints,
                // so this block spans from below the status block to the layout's bottom.
                bottom.linkTo(parent.bottom)
                top.linkTo(statusRef.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                height = Dimension.fillToConstraints
            },
            navigateCallback = navigateCallback
        )
    }
}

// Action types
sealed class HomeViewAction {
    /**
     * Each action is a data object, so it has exactly one instance and compares by identity;
     * HomeViewModel.onAction decides what each one does.
     */
    data object OnOffEa : HomeViewAction()
    /**
     * Sent from HPStatus when the on/off icon is tapped, whatever the current status is.
     */
    data object OnOffTotal : HomeViewAction()
}

/**
 * Heat Pump Header section, consisting of the outdoor temperature, the active service and the performance
 */
@Composable
fun HPHeader(
    uiState: MainActivityUIState,
    modifier: Modifier = Modifier,
) {
    // The header is 60dp tall on Gray1. The two side rows each take weight 1f, and ActiveService
    // between them takes only its own width, so the temperature and performance areas split the
    // remaining width equally.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(color = Gray1),
    ) {
        // Outdoor temperature
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .wrapContentWidth(),
        ) {
            // The white tint repaints the drawable in one colour so it stands out on the Gray1
            // background, whatever colours the resource has.
            Image(
                painter = painterResource(id = R.drawable.ico_nube),
                contentDescription = "Weather",
                modifier = Modifier
                    .height(25.dp)
                    .align(alignment = Alignment.CenterVertically),
                colorFilter = ColorFilter.tint(color = White),
            )

            // This fixed 5dp empty box acts as the gap between the weather icon and the
            // temperature text.
            Box(
                modifier = Modifier
                    .width(5.dp),
            )

            // "%.1f" needs a Float or Double and rounds to one decimal: 12.34 gives "12.3 ºC".
            // String.format without a Locale uses the device's default, so some locales show a
            // comma. fillMaxHeight plus wrapContentHeight centres the text vertically in the 60dp
            // row.
            Text(
                text = String.format("%.1f ºC", uiState.outdoorTemperature),
                modifier = Modifier
                    .fillMaxHeight()
                    .wrapContentHeight(),
                color = White,
                fontSize = 15.sp,
            )
        }

        // Active Service
        ActiveService(activeService = uiState.activeService)

        // Performance
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .wrapContentWidth(),
        ) {
            // Heat and cool power are added and divided by 1000, then shown with one decimal,
            // followed by units, a line break and the PF value. For example, 2500.0 and 500.0 give
            // 3.0 on the first line. Every %.1f argument must be a Float or Double at runtime, or
            // formatting throws.
            Text(
                text = String.format("%.1f %s\nPF %.1f", (uiState.heatPower + uiState.coolPower) / 1000, uiState.units, uiState.pf),
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .wrapContentHeight(),
                color = White,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * When activeService is null, an empty row 40dp wide (20dp padding per side) holds the middle slot
 * of the header. Otherwise the middle slot is a green cell showing "ON" and the icon for that
 * service.
 */
@Composable
fun ActiveService(activeService: EcoButtonService?) {
    // The empty row keeps the two weighted side areas apart even with no service shown; without it
    // they would meet in the middle.
    if (activeService == null) {
        // Empty row
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 20.dp, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically

        ) { }
    } else {
        // Active service
        Row(
            modifier = Modifier
                .background(color = Green)
                .padding(horizontal = 20.dp, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // On literal
            Text(
                text = "ON",
                modifier = Modifier
                    .fillMaxHeight()
                    .wrapContentHeight(),
                color = White,
                fontSize = 15.sp
            )

            // Spacer
            Box(
                modifier = Modifier
                    .width(5.dp)
            )

            // Icon
            Image(
                painter = painterResource(
                    id = when (activeService) {
                        // The when is used as an expression with no else branch, so it must cover
                        // every EcoButtonService value; a new value fails to compile here until it
                        // gets an icon.
                        EcoButtonService.HEATING -> {
                            R.drawable.ico_calefaccion
                        }
                        EcoButtonService.HSW -> {
                            R.drawable.ico_acs
                        }
                        EcoButtonService.COOLING -> {
                            R.drawable.ico_refrigeracion
                        }
                        EcoButtonService.POOL -> {
                            R.drawable.ico_piscina
                        }
                    },
                ),
                contentDescription = "Weather",
                modifier = Modifier
                    .height(35.dp)
                    .align(alignment = Alignment.CenterVertically),
                colorFilter = ColorFilter.tint(color = White),
            )
        }
    }
}

/**
 * Heat Pump Status section, consisting of the ON/OFF status and the heat pump Status
 */
@Composable
fun HPStatus(
    modifier: Modifier = Modifier,
    hpStatusText: HPStatus,
    hpStatus: HPStatus,
    homeViewModel: HomeViewModel,
) {
    // Constraints
    ConstraintLayout(
        modifier = modifier.fillMaxWidth(),
    ) {
        // There are three references: the grey background strip, the on/off icon and the text
        // column.
        val (statusRef, columnRef, backgroundRef) = createRefs()

        // Background
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(color = Gray3)
                .constrainAs(backgroundRef) {
                    // The strip is 60dp tall and centred vertically. The layout's height comes
                    // from its tallest child, the 85dp icon, so the icon extends 12.5dp above and
                    // below the strip ((85 - 60) / 2).
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
        )

        // On/Off button
        Image(
            painter = painterResource(
                id = when (hpStatus) {
                    // The icon follows hpStatus, while the text below follows hpStatusText. Both
                    // are HPStatus values passed separately, so the icon and the label can show
                    // different states if the ui state gives different values.
                    HPStatus.ON -> {
                        R.drawable.ico_on
                    }
                    HPStatus.OFF -> {
                        R.drawable.ico_off
                    }
                    HPStatus.EMERGENCY -> {
                        R.drawable.ico_emergency
                    }
                },
            ),
            contentDescription = "Status",
            modifier = Modifier
                .height(85.dp)
                .constrainAs(statusRef) {
                    // The icon is centred vertically in the layout and placed 20dp from the start
                    // edge. The text column is then positioned relative to it.
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start, margin = 20.dp)
                }
                .clickable { homeViewModel.onAction(HomeViewAction.OnOffTotal) },
        )

        // Texts
        Column(
            modifier = Modifier
                .constrainAs(columnRef) {
                    // The column starts 10dp after the icon, and its top and bottom are tied to
                    // the icon's, so the two text lines are centred vertically on the icon.
                    start.linkTo(statusRef.end, margin = 10.dp)
                    top.linkTo(statusRef.top)
                    bottom.linkTo(statusRef.bottom)
                },
        ) {
            // This is the fixed title line; only the second line changes with the status.
            Text(
                text = stringResource(id = R.string.HeatPump),
                fontSize = 20.sp,
                fontWeight = FontWeight.Light,
            )
            Text(
                text = when (hpStatusText) {
                    // This when must also cover every HPStatus value, so a new status needs both
                    // an icon above and a string here.
                    HPStatus.ON -> {
                        stringResource(id = R.string.Active)
                    }
                    HPStatus.OFF -> {
                        stringResource(id = R.string.Inactive)
                    }
                    HPStatus.EMERGENCY -> {
                        stringResource(id = R.string.Emergency)
                    }
                },
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * Heat Pump Temperature section, consisting of HW, Heating, Pool and Cooling
 */
@Composable
fun HPTemperatures(
    uiState: HomeViewUIState,
    modifier: Modifier = Modifier,
    navigateCallback: ((MainScreenTabs) -> Unit)? = null,
) {
    // The column stacks a divider, a row with DHW and Heating, another divider, and a row with
    // Pool and Cooling. In each cell, padding comes before clickable in the modifier chain, so the
    // outer 20dp margin does not respond to taps.
    Column(
        modifier = modifier
    ) {
        // Divider
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .padding(horizontal = 20.dp),
            color = Gray3,
        )

        // IntrinsicSize.Min makes the row only as tall as its tallest cell needs. That gives the
        // VerticalDivider's fillMaxHeight a bounded height equal to the cells rather than all the
        // space the grid fills.
        Row(
            modifier = Modifier
                .height(IntrinsicSize.Min)
        ) {
            // Hot Water
            Box(
                modifier = Modifier
                    .padding(20.dp)
                    .weight(1f)
                    .clickable { navigateCallback?.invoke(MainScreenTabs.SHW) }
            ) {
                // The Box draws the icon and the following column on top of each other, both
                // anchored at the top-start corner.
                Image(
                    painter = painterResource(
                        id = when (uiState.dhwStatus) {
                            EcoButtonStatus.ACTIVE -> {
                                R.drawable.ico_acs_on
                            }
                            EcoButtonStatus.INACTIVE -> {
                                R.drawable.ico_acs_off
                            }
                            EcoButtonStatus.STANDBY -> {
                                R.drawable.ico_acs_standby
                            }
                        }
                    ),
                    contentDescription = "ACS"
                )
                Column {
                    // This empty Text takes weight 1f as a spacer, matching the inner column's
                    // weight 1f. The label and value therefore start halfway down the cell and are
                    // drawn over the icon.
                    Text(
                        text = "",
                        modifier = Modifier
                            .weight(1f)
                    )
                    Column(
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        Text(
                            text = stringResource(id = R.string.DHW),
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Gray1,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )
                        // "%.0f" rounds to whole degrees with the default locale: 48.6 gives "49
                        // ºC". This is the only cell that shows a temperature; the other three
                        // show a status word.
                        Text(
                            text = String.format("%.0f ºC", uiState.shwTemperature),
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Gray1,
                            fontWeight = FontWeight.Light,
                            textAlign = TextAlign.Center,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // Vertical divider
            VerticalDivider(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 0.dp, vertical = 20.dp)
                    .width(1.dp),
                color = Gray3
            )

            // Heating
            Box(
                modifier = Modifier
                    .padding(20.dp)
                    .weight(1f)
                    .clickable { navigateCallback?.invoke(MainScreenTabs.HEATING) }
            ) {
                Image(
                    painter = painterResource(
                        id = when (uiState.heatingStatus) {
                            EcoButtonStatus.ACTIVE -> {
                                R.drawable.ico_calefaccion_on
                            }
                            EcoButtonStatus.INACTIVE -> {
                                R.drawable.ico_calefaccion_off
                            }
                            EcoButtonStatus.STANDBY -> {
                                R.drawable.ico_calefaccion_standby
                            }
                        }
                    ),
                    contentDescription = "Heating"
                )
                Column {
                    Text(
                        text = "",
                        modifier = Modifier
                            .weight(1f)
                    )
                    Column(
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        Text(
                            text = stringResource(id = R.string.Heating),
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Gray1,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )
                        // Each status maps to a word: ACTIVE to ON, INACTIVE to OFF, STANDBY to
                        // StandBy. The Pool and Cooling cells repeat the same mapping.
                        Text(
                            text = stringResource(
                                id = when (uiState.heatingStatus) {
                                    EcoButtonStatus.ACTIVE -> {
                                        R.string.ON
                                    }
                                    EcoButtonStatus.INACTIVE -> {
                                        R.string.OFF
                                    }
                                    EcoButtonStatus.STANDBY -> {
                                        R.string.StandBy
                                    }
                                }
                            ),
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Gray1,
                            fontWeight = FontWeight.Light,
                            textAlign = TextAlign.Center,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }

        // Divider
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .padding(horizontal = 20.dp),
            color = Gray3,
        )

        // The second row has the same structure and sizing as the first, so both rows line up in
        // columns of equal width.
        Row(
            modifier = Modifier
                .height(IntrinsicSize.Min)
        ) {
            // Pool
            Box(
                modifier = Modifier
                    .padding(20.dp)
                    .weight(1f)
                    .clickable { navigateCallback?.invoke(MainScreenTabs.POOL) }
            ) {
                // The pool icon varies with poolStatus in the same three-way way as the other
                // cells; each status needs its own drawable.
                Image(
                    painter = painterResource(
                        id = when (uiState.poolStatus) {
                            EcoButtonStatus.ACTIVE -> {
                                R.drawable.ico_piscina_on
                            }
                            EcoButtonStatus.INACTIVE -> {
                                R.drawable.ico_piscina_off
                            }
                            EcoButtonStatus.STANDBY -> {
                                R.drawable.ico_piscina_standby
                            }
                        }
                    ),
                    contentDescription = "Pool"
                )
                Column {
                    Text(
                        text = "",
                        modifier = Modifier
                            .weight(1f)
                    )
                    Column(
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        Text(
                            text = stringResource(id = R.string.Pool),
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Gray1,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = stringResource(
                                id = when (uiState.poolStatus) {
                                    EcoButtonStatus.ACTIVE -> {
                                        R.string.ON
                                    }
                                    EcoButtonStatus.INACTIVE -> {
                                        R.string.OFF
                                    }
                                    EcoButtonStatus.STANDBY -> {
                                        R.string.StandBy
                                    }
                                }
                            ),
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Gray1,
                            fontWeight = FontWeight.Light,
                            textAlign = TextAlign.Center,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // Vertical divider
            VerticalDivider(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 0.dp, vertical = 20.dp)
                    .width(1.dp),
                color = Gray3
            )

            // Cooling
            Box(
                modifier = Modifier
                    .padding(20.dp)
                    .weight(1f)
                    .clickable { navigateCallback?.invoke(MainScreenTabs.COOLING) }
            ) {
                // The cooling cell reads coolingStatus for both its icon and its status word, and
                // a tap navigates to MainScreenTabs.COOLING.
                Image(
                    painter = painterResource(
                        id = when (uiState.coolingStatus) {
                            EcoButtonStatus.ACTIVE -> {
                                R.drawable.ico_refrigeracion_on
                            }
                            EcoButtonStatus.INACTIVE -> {
                                R.drawable.ico_refrigeracion_off
                            }
                            EcoButtonStatus.STANDBY -> {
                                R.drawable.ico_refrigeracion_standby
                            }
                        }
                    ),
                    contentDescription = "Cooling"
                )
                Column {
                    Text(
                        text = "",
                        modifier = Modifier
                            .weight(1f)
                    )
                    Column(
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        // The label uses the Refrigeration string resource, while the status field
                        // and the navigation target use the cooling names.
                        Text(
                            text = stringResource(id = R.string.Refrigeration),
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Gray1,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = stringResource(
                                id = when (uiState.coolingStatus) {
                                    EcoButtonStatus.ACTIVE -> {
                                        R.string.ON
                                    }
                                    EcoButtonStatus.INACTIVE -> {
                                        R.string.OFF
                                    }
                                    EcoButtonStatus.STANDBY -> {
                                        R.string.StandBy
                                    }
                                }
                            ),
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Gray1,
                            fontWeight = FontWeight.Light,
                            textAlign = TextAlign.Center,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Both previews render the theme with an empty body, so the preview pane shows only the white
 * background; both theme arguments are passed as false.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun HeaderPreview() {
    MeltaraHPTheme(false, false) {
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun HomeViewPreview() {
    MeltaraHPTheme(false, false) {
    }
}
