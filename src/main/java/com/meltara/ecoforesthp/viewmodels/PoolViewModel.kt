/*
 * Keeps the pool heater's on/off flag and target temperature for the screen and publishes them as
 * a PoolUIState stream. Every change to the two private fields goes through updateUI, which
 * rebuilds the shown state from them. When resumed, it fetches device data and overwrites both
 * fields. Toggling also sends the new on/off status to the service. Any fetch or send failure
 * emits true on showError.
 */
package com.meltara.ecoforesthp.viewmodels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.meltara.ecoforesthp.MyApplication
import com.meltara.ecoforesthp.models.Device
import com.meltara.ecoforesthp.services.CommunicationService
import com.meltara.ecoforesthp.services.updatePoolStatus
import com.meltara.ecoforesthp.uistate.PoolUIState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PoolViewModel(private val communicationService: CommunicationService) : ViewModel(), DefaultLifecycleObserver {

    private var enabled = false
    private var targetTemperature: Double = 24.0

    private val _uistate: MutableStateFlow<PoolUIState>
    val uiState: StateFlow<PoolUIState>

    private val _showError: MutableSharedFlow<Boolean>
    val showError: SharedFlow<Boolean>

    companion object {

        private const val TEMPERATURE_STEP: Double = 0.5
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast throws if the application object is not a MyApplication.
                val application = this[APPLICATION_KEY] as MyApplication
                PoolViewModel(application.communicationService)
            }
        }
    }

    init {
        // String.format uses the default locale, so 24.0 may show as "24.0 ºC" or "24,0 ºC".
        val formattedTemperature = String.format("%.1f ºC", targetTemperature)
        _uistate = MutableStateFlow(PoolUIState(enabled, formattedTemperature))
        uiState = _uistate.asStateFlow()
        // With no replay or buffer, an error emitted while nothing is collecting is dropped.
        _showError = MutableSharedFlow()
        showError = _showError.asSharedFlow()
    }

    fun togglePoolActivate() {
        // The UI flips first; the send happens afterwards and is not rolled back if it fails.
        enabled = !enabled
        updateUI()
        applyChanges()
    }

    fun increaseTargetTemperature() {
        // For example, 24.0 becomes 24.5 and shows as "24.5 ºC"; nothing is sent to the device
        // here.
        targetTemperature += TEMPERATURE_STEP
        updateUI()
    }

    fun decreaseTargetTemperature() {
        targetTemperature -= TEMPERATURE_STEP
        updateUI()
    }

    /**
     * The two positional arguments fill the first two parameters of copy in order.
     */
    private fun updateUI() = _uistate.update { currentState ->
        currentState.copy(
            enabled,
            String.format("%.1f ºC", targetTemperature)
        )
    }

    override fun onResume(owner: LifecycleOwner) {
        // This runs only if the view model has been added as an observer to a lifecycle.
        super<DefaultLifecycleObserver>.onResume(owner)
        viewModelScope.launch {
            communicationService.fetchDHWData(
                ::updateData,
                errorHandler = {
                    viewModelScope.launch {
                        _showError.emit(true)
                    }
                }
            )
        }
    }

    private fun updateData(device: Device) {
        // Fetched values replace any local changes that were not sent.
        enabled = device.poolStatus
        targetTemperature = device.poolTargetTemperature
        updateUI()
    }

    fun applyChanges() {
        viewModelScope.launch {
            communicationService.updatePoolStatus(
                if (enabled) 1 else 0,
                completionHandler = {},
                errorHandler = {
                    viewModelScope.launch {
                        _showError.emit(true)
                    }
                }
            )
        }
    }
}
