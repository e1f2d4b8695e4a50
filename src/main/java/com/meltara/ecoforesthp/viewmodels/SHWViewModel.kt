/*
 * Holds an on/off flag and a current and desired temperature in private fields, and mirrors them
 * into a StateFlow of strings formatted to one decimal place for the screen. Button handlers
 * change only these fields and the UI state, while applyChanges sends the flag and target through
 * the communication service. onResume fetches fresh device values, and both remote replies go
 * through loadFromDevice, which overwrites all three fields. Remote failures surface as a true
 * emitted on showError.
 */
package com.meltara.ecoforesthp.viewmodels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.meltara.ecoforesthp.MyApplication
import com.meltara.ecoforesthp.models.Device
import com.meltara.ecoforesthp.services.CommunicationService
import com.meltara.ecoforesthp.services.updateDHWData
import com.meltara.ecoforesthp.uistate.SHWViewUIState

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SHWViewModel(private val communicationService: CommunicationService) : ViewModel(), DefaultLifecycleObserver {
    private var shwEnabled: Boolean = true
    /**
     * Placeholder values shown until the first device reply arrives.
     */
    private var currentTemperature: Double = 21.5
    private var desiredTemperature: Double = 27.5

    /**
     * String.format uses the default locale, so 21.5 may render as "21,5 ºC".
     */
    private val _uiState = MutableStateFlow(SHWViewUIState(
        shwEnabled = shwEnabled,
        currentTemperature = String.format("%.1f ºC", currentTemperature),
        desiredTemperature = String.format("%.1f ºC", desiredTemperature)
    ))
    val uiState: StateFlow<SHWViewUIState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an error emitted while nothing is collecting is dropped.
     */
    private val _showError = MutableSharedFlow<Boolean>()
    val showError: SharedFlow<Boolean> = _showError.asSharedFlow()

    fun toggleSHWActivate() {
        shwEnabled = !shwEnabled;
        updateUI()
    }

    fun increaseDesiredTemperature() {
        // No upper bound: each call adds 0.5, so 27.5 becomes 28.0.
        desiredTemperature += 0.5;
        updateUI()
    }

    fun decreaseDesiredTemperature() {
        // Stepping by 0.5 from a multiple of 0.5 lands exactly on 0.0, which acts as the floor.
        if (desiredTemperature == 0.0) { return }

        desiredTemperature -= 0.5;
        updateUI()
    }

    private fun updateUI() {
        _uiState.update { currentState ->
            currentState.copy(
                shwEnabled = shwEnabled,
                currentTemperature = String.format("%.1f ºC", currentTemperature),
                desiredTemperature = String.format("%.1f ºC", desiredTemperature),
            )
        }
    }

    private fun updateUIError() {
        viewModelScope.launch {
            _showError.emit(true)
        }
    }

    /**
     * Runs on every resume of the observed owner, so unapplied local edits are replaced by the
     * fetched values.
     */
    override fun onResume(owner: androidx.lifecycle.LifecycleOwner) {
        super.onResume(owner)

        viewModelScope.launch {
            communicationService.fetchDHWData(
                completionHandler = { device -> loadFromDevice(device) },
                errorHandler = { updateUIError() }
            )
        }
    }

    private fun loadFromDevice(device: Device) {
        // All three fields are set before updateUI, because it copies them into the state.
        shwEnabled = device.dhwStatus;
        currentTemperature = device.dhwTemperature;
        desiredTemperature = device.dhwTargetTemperature;
        updateUI()
    }

    fun applyChanges() {
        viewModelScope.launch {
            communicationService.updateDHWData(
                status = if (shwEnabled) 1 else 0,
                targetTemperature = desiredTemperature,
                completionHandler = { device -> loadFromDevice(device) },
                errorHandler = { viewModelScope.launch { _showError.emit(true) } },
            )
        }
    }

    companion object {
        val Factory = viewModelFactory {
            initializer {
                // The cast throws if the app's Application class is not MyApplication.
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApplication

                SHWViewModel(
                    application.communicationService
                )
            }
        }
    }
}
