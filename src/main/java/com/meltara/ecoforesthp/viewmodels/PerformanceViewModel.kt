/*
 * Holds the performance screen's state: daily and monthly energy figures, a price the user can
 * edit, and a twelve-entry monthly chart whose values are energy multiplied by that price. On
 * resume it requests daily and monthly data from the communication service, and the monthly
 * success handler then requests energy history, so the chart loads only after monthly data
 * arrives. Each fetch error emits true on showError. Price edits appear in the UI at once but
 * reach storage and the chart only after 500 ms with no further edit.
 */
package com.meltara.ecoforesthp.viewmodels

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.meltara.ecoforesthp.MyApplication
import com.meltara.ecoforesthp.coordinators.datacoordinator.DataCoordinator
import com.meltara.ecoforesthp.coordinators.datacoordinator.getPowerPrice
import com.meltara.ecoforesthp.coordinators.datacoordinator.updatePowerPrice
import com.meltara.ecoforesthp.models.Device
import com.meltara.ecoforesthp.models.EnergyData
import com.meltara.ecoforesthp.services.CommunicationService
import com.meltara.ecoforesthp.services.fetchDailyPerformanceData
import com.meltara.ecoforesthp.services.fetchEnergyHistory
import com.meltara.ecoforesthp.services.fetchMonthlyPerformanceData
import com.meltara.ecoforesthp.uistate.PerformanceUIState
import com.meltara.ecoforesthp.uistate.Units
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PerformanceViewModel(
    private val communicationService: CommunicationService
) : ViewModel(), DefaultLifecycleObserver {
    companion object {
        private const val TAG = "PerformanceViewModel"

        /**
         * The cast means the app's Application class must be MyApplication, or creating this view
         * model throws ClassCastException.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = (this[APPLICATION_KEY] as MyApplication)
                PerformanceViewModel(application.communicationService)
            }
        }
    }

    /**
     * Placeholder year of months 1 to 12 with zero energy, shown until energy history arrives; it
     * always holds raw energy, never cost, so the price can be reapplied later.
     */
    private var energyData = (1..12).map{
        EnergyData(it, 0.0)
    }

    /**
     * Chart multiplier; 0.1 matches the initial price text and is replaced in init before any
     * chart update runs.
     */
    private var energyPrice: Float = 0.1f
    private var debounceJob: Job? = null

    private val _uiState = MutableStateFlow(
        PerformanceUIState(
            dailyHeatEnergy = 0.0,
            dailyCoolEnergy = 0.0,
            dailyTotalEnergy = 0.0,
            dailyCOP = 0.0,
            dailyUnit = Units.WATTS.toString(),
            monthlyHeatEnergy = 0.0,
            monthlyCoolEnergy = 0.0,
            monthlyTotalEnergy = 0.0,
            monthlyCOP = 0.0,
            monthlyUnit = Units.WATTS.toString(),
            price = "0.1",
            graphicData = energyData
        )
    )
    val uiState: StateFlow<PerformanceUIState> = _uiState.asStateFlow()

    private val _showError = MutableSharedFlow<Boolean>()
    val showError = _showError.asSharedFlow()

    init {
        // runBlocking blocks the constructing thread until the stored price is read, so the first
        // state observers see already carries it.
        runBlocking {
            val price = DataCoordinator.shared.getPowerPrice()
            energyPrice = price.toFloat()
            updatePriceUI(price.toString())
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        viewModelScope.launch {
            communicationService.fetchDailyPerformanceData(
                completionHandler = { device ->
                    loadDailyData(device)
                },
                errorHandler = { viewModelScope.launch {
                    // The handler is a plain lambda, so the suspending emit needs its own
                    // coroutine; with no replay, an error emitted while nothing collects showError
                    // is dropped.
                    _showError.emit(true)
                }}
            )

            // History is requested only from this success handler, so a monthly failure leaves the
            // chart with its previous data.
            communicationService.fetchMonthlyPerformanceData(
                completionHandler = { device ->
                    loadMonthlyData(device)
                    loadEnergyHistory()
                },
                errorHandler = { viewModelScope.launch {
                    _showError.emit(true)
                }}
            )
        }
    }



    private fun loadEnergyHistory() {
        viewModelScope.launch {
            communicationService.fetchEnergyHistory(
                completionHandler = { device ->
                    loadGraphicData(device)
                },
                errorHandler = { viewModelScope.launch {
                    _showError.emit(true)
                }}
            )
        }
    }

    private fun loadGraphicData(device: Device) {
        // Keeping raw energy lets a price change rescale the chart without refetching.
        energyData = device.yearlyData
        updateChart()
    }

    private fun updateChart() {
        // Builds new entries from the raw data, so repeated calls never compound the price; for
        // example energy 120.0 at price 0.25 is shown as 30.0.
        _uiState.update { currentState ->
            currentState.copy(
                graphicData = energyData.map{ EnergyData(it.month, it.energy * energyPrice) }
            )
        }
    }

    private fun loadDailyData(device: Device) {
        _uiState.update { currentState ->
            currentState.copy(
                dailyHeatEnergy = device.dailyHeatEnergy,
                dailyCoolEnergy = device.dailyCoolEnergy,
                dailyTotalEnergy = device.dailyTotalEnergy,
                dailyCOP = device.dailyCOP,
                dailyUnit = device.dailyUnits.toString()
            )
        }
    }

    /**
     * Units are stored via toString, so the state holds display text rather than enum values.
     */
    private fun loadMonthlyData(device: Device) {
        _uiState.update { currentState ->
            currentState.copy(
                monthlyHeatEnergy = device.monthlyHeatEnergy,
                monthlyCoolEnergy = device.monthlyCoolEnergy,
                monthlyTotalEnergy = device.monthlyTotalEnergy,
                monthlyCOP = device.monthlyCOP,
                monthlyUnit = device.monthlyUnits.toString()
            )
        }
    }

    fun updatePrice(newPrice: String) {
        // Debounce: only the last edit within 500 ms is stored
        debounceJob?.cancel()
        debounceJob =  viewModelScope.launch {
            // Sanitize input
            val price: Double = try {
                newPrice.toDouble()
            } catch (error: NumberFormatException) {
                Log.e(TAG, "Price was not a number, using 0.0")
                // Unparsable text, including an empty field, becomes 0.0, which is then stored and
                // zeroes the chart, while the field still shows the raw text.
                0.0
            }

            // Shows the raw text before the delay, so partial input such as "0." stays in the
            // field as typed.
            updatePriceUI(newPrice)
            // Cancelling the job during this delay skips storage; typing "0", "0." and "0.2"
            // within 500 ms stores only 0.2.
            delay(500)

            // Store the price and refresh the chart
            try {
                DataCoordinator.shared.updatePowerPrice(price)
                energyPrice = price.toFloat()
                updateChart()
            } catch (error: NumberFormatException) {
                Log.e(TAG, error.localizedMessage ?: "Error updating price")
            }
        }
    }

    /**
     * Also called from init with the stored price, so the field starts with the saved value
     * instead of "0.1".
     */
    private fun updatePriceUI(newPrice: String) {
        _uiState.update { currentState ->
            currentState.copy(
                price = newPrice
            )
        }
    }
}
