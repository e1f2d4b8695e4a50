/*
 * Builds a Compose screen that shows daily and current-month heating, cooling and total energy
 * figures, a price input and a monthly energy column chart. PerformanceView reads everything from
 * PerformanceViewModel's uiState flow as Compose state, so each new state recomposes the screen.
 * Price edits go back through updatePrice. A separate showError flow triggers a Toast.
 * PerformanceCard formats one period's figures, and getAbbreviatedMonths supplies the chart's
 * bottom-axis labels, indexed by month number minus one.
 */
package com.meltara.ecoforesthp.views

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltara.ecoforesthp.ObserveLifecycleEvents
import com.meltara.ecoforesthp.R
import com.meltara.ecoforesthp.ui.theme.Black
import com.meltara.ecoforesthp.ui.theme.Gray1
import com.meltara.ecoforesthp.ui.theme.Gray2
import com.meltara.ecoforesthp.ui.theme.Gray3
import com.meltara.ecoforesthp.ui.theme.Green
import com.meltara.ecoforesthp.ui.theme.White
import com.meltara.ecoforesthp.viewmodels.PerformanceViewModel
import com.patrykandpatrick.vico.compose.axis.axisLabelComponent
import com.patrykandpatrick.vico.compose.axis.horizontal.rememberBottomAxis
import com.patrykandpatrick.vico.compose.axis.vertical.rememberStartAxis
import com.patrykandpatrick.vico.compose.chart.Chart
import com.patrykandpatrick.vico.compose.chart.column.columnChart
import com.patrykandpatrick.vico.compose.style.currentChartStyle
import com.patrykandpatrick.vico.core.axis.AxisItemPlacer
import com.patrykandpatrick.vico.core.component.shape.LineComponent
import com.patrykandpatrick.vico.core.entry.ChartEntryModelProducer
import com.patrykandpatrick.vico.core.entry.FloatEntry
import java.text.SimpleDateFormat
import java.time.Month
import java.util.Date
import java.util.Locale

@Composable
fun PerformanceView(modifier: Modifier = Modifier, model: PerformanceViewModel = viewModel(factory = PerformanceViewModel.Factory)) {

    val context = LocalContext.current
    // Every read of uiState.value below subscribes this composable, so each emission from the view
    // model recomposes the whole screen with fresh figures.
    val uiState = model.uiState.collectAsState()

    // Ties the view model to this composable's lifecycle through the project's
    // ObserveLifecycleEvents extension on the model.
    model.ObserveLifecycleEvents(lifecycle = LocalLifecycleOwner.current.lifecycle)

    // The constant key starts this collector once when the view enters composition. Recomposition
    // does not restart it, and it is cancelled when the view leaves composition.
    LaunchedEffect(true){
        model.showError.collect(){
            // Only true emissions show the long Toast. False emissions are collected and ignored.
            if(it) {
                Toast.makeText(context, R.string.ErrorConnectingDevice, Toast.LENGTH_LONG).show()
            }
        }
    }

    Column (modifier = modifier.fillMaxSize(), Arrangement.Top, Alignment.Start) {
        // The outer column fills the screen, and this inner column scrolls vertically so the
        // cards, price row and 350dp chart fit on small screens.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            Arrangement.Top,
            Alignment.Start
        ) {
            Row(modifier = Modifier.fillMaxWidth(), Arrangement.Start, Alignment.Top) {
                Text(
                    text = stringResource(id = R.string.Performance),
                    modifier = Modifier
                        .weight(2f, true)
                        .padding(10.dp, 10.dp, 10.dp, 0.dp),
                    color = Green
                )
            }

            //Daily
            PerformanceCard(
                title = stringResource(id = R.string.Daily),
                heatingPower = uiState.value.dailyHeatEnergy,
                coolingPower = uiState.value.dailyCoolEnergy,
                totalPower = uiState.value.dailyTotalEnergy,
                unit = uiState.value.dailyUnit,
                cop = uiState.value.dailyCOP
            )

            // The pattern has no explicit locale, so the default locale is used. The title is the
            // full month name, a dash and the four-digit year, rebuilt from the current date on
            // every recomposition.
            val sdf = SimpleDateFormat("MMMM - yyyy");
            val monthString: String = sdf.format(Date());

            //month
            PerformanceCard(
                title = monthString,
                heatingPower = uiState.value.monthlyHeatEnergy,
                coolingPower = uiState.value.monthlyCoolEnergy,
                totalPower = uiState.value.monthlyTotalEnergy,
                unit = uiState.value.monthlyUnit,
                cop = uiState.value.monthlyCOP
            )

            // Price
            Row(modifier = Modifier
                .fillMaxWidth()
                .background(Gray3)
                .padding(10.dp, 10.dp), Arrangement.Start, Alignment.Top){
                Text(text = stringResource(id = R.string.InsertPrice), modifier = Modifier.weight(1f, true).align(Alignment.CenterVertically), color = Gray1)
                Image(painter = painterResource(id = R.drawable.ico_precio), contentDescription = "Price", modifier = Modifier
                    .height(30.dp)
                    .align(Alignment.CenterVertically)
                    .padding(10.dp, 0.dp))
                // The field is hoisted. It shows uiState.price, and each keystroke goes to
                // updatePrice, so typed text appears only once the model emits a state with it.
                // The number keyboard is only a hint and does not restrict what is entered.
                OutlinedTextField(value = uiState.value.price, onValueChange = {model.updatePrice(it)}, modifier = Modifier.width(80.dp), textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Center), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            }

            // Graph
            val months = getAbbreviatedMonths()
            // Each graphic data item becomes one column. Its month is the x value and its energy
            // is the height. The bottom axis later turns x back into a month label.
            val graphicData = uiState.value.graphicData.map{ FloatEntry(it.month.toFloat(), it.energy.toFloat()) }
            val chartEntryModelProducer = ChartEntryModelProducer(graphicData)

            val chartAxisColor = Gray2;
            // Copies each column component from the current chart style, replacing only its color
            // with Green and its thickness with 16. Shape, shader, margins and stroke are carried
            // over unchanged.
            val chart = columnChart(
                columns = currentChartStyle.columnChart.columns.map { lineComponent ->
                    lineComponent.run {
                        LineComponent(
                            Green.toArgb(),
                            16f,
                            shape,
                            dynamicShader,
                            margins,
                            strokeWidthDp,
                            strokeColor
                        )
                    }
                },
                spacing = 25.dp
            )

            // The start axis shows at most five value labels, whatever the energy range.
            Chart(
                chart = chart,
                chartModelProducer = chartEntryModelProducer,
                modifier = Modifier
                    .height(350.dp)
                    .padding(10.dp),
                startAxis = rememberStartAxis(
                    label = axisLabelComponent(color = chartAxisColor, typeface = Typeface.DEFAULT),
                    itemPlacer = AxisItemPlacer.Vertical.default(maxItemCount = 5)
                ),
                bottomAxis = rememberBottomAxis(
                    label = axisLabelComponent(color = chartAxisColor, typeface = Typeface.DEFAULT),
                    valueFormatter = { value, _ ->
                        months.getOrNull(value.toInt() - 1) ?: value.toString()
                    }
                ),

            )
        }
    }
}

/**
 * Month.entries lists January through December in order, so the result always has twelve short
 * names in the device's default locale, with January at index 0.
 */
fun getAbbreviatedMonths(): Array<String> {
    val locale = Locale.getDefault()
    return Month.entries.map { it.getDisplayName(java.time.format.TextStyle.SHORT, locale) }.toTypedArray()
}

/**
 * Draws one period as a white, black-bordered card. It has a green title bar, a row for heating
 * and total energy, a divider, then a row for cooling energy and the SPF value taken from cop.
 */
@SuppressLint("SimpleDateFormat")
@Composable
fun PerformanceCard(modifier: Modifier = Modifier, title: String, heatingPower: Double, coolingPower: Double, totalPower: Double, cop: Double, unit: String){
    Card(modifier = modifier
        .fillMaxWidth()
        .padding(10.dp),
        colors  = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Black)) {
        Column(modifier = Modifier.fillMaxWidth(), Arrangement.Top, Alignment.Start){
            Row(modifier = Modifier
                .fillMaxWidth()
                .background(Green), Arrangement.Start, Alignment.Top) {
                Text(text = title, modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .wrapContentHeight(), color = White, textAlign = TextAlign.Center)
            }
            Row(Modifier.padding(10.dp), Arrangement.Start, Alignment.Top) {
                Image(painter = painterResource(id = R.drawable.ico_potencia_term_calefaccion), contentDescription = "Heating", modifier = Modifier
                    .height(30.dp)
                    .padding(10.dp, 0.dp))
                // "%.1f %2sh" rounds to one decimal, right-justifies the unit in two characters
                // and appends "h". For 12.345 with unit "kW" the result is "12.3 kWh". With unit
                // "W" it is "12.3  Wh", with two spaces. String.format uses the default locale, so
                // the decimal separator may be a comma.
                Text(text = String.format("%.1f %2sh", heatingPower, unit), modifier = Modifier
                    .weight(1f)
                    .height(30.dp)
                    .wrapContentHeight())
                Image(painter = painterResource(id = R.drawable.ico_consumo_electrico), contentDescription = "Cosumption", modifier = Modifier
                    .height(30.dp)
                    .padding(10.dp, 0.dp))
                // Total energy uses the same unit and format as heating and sits beside the
                // electrical consumption icon.
                Text(text = String.format("%.1f %2sh", totalPower, unit), modifier = Modifier
                    .weight(1f)
                    .height(30.dp)
                    .wrapContentHeight())
            }
            HorizontalDivider(modifier = Modifier.fillMaxWidth(), color = Black)
            Row(Modifier.padding(10.dp), Arrangement.Start, Alignment.Top) {
                Image(painter = painterResource(id = R.drawable.ico_potencia_term_refrigeracion), contentDescription = "Heating", modifier = Modifier
                    .height(30.dp)
                    .padding(10.dp, 0.dp))
                // Cooling energy follows the same "%.1f %2sh" rule. For 3.0 with unit "kW" it
                // shows "3.0 kWh".
                Text(text = String.format("%.1f %2sh", coolingPower, unit), modifier = Modifier
                    .weight(1f)
                    .height(30.dp)
                    .wrapContentHeight())
                // A fixed label with no weight, so it takes only its own width plus padding. The
                // cop value beside it gets the remaining space.
                Text(text = "SPF", modifier = Modifier
                    .height(30.dp)
                    .wrapContentHeight()
                    .padding(10.dp, 0.dp)
                    .background(Color.Transparent))
                // cop is shown with one decimal and no unit. For example, 3.456 displays as "3.5".
                Text(text = String.format("%.1f", cop), modifier = Modifier
                    .weight(1f)
                    .height(30.dp)
                    .wrapContentHeight())
            }
        }
    }
}
