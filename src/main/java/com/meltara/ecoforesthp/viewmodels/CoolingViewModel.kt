/*
 * Holds a cooling on/off flag and mirrors it into a CoolingUIState StateFlow for the UI. On resume
 * it fetches device data through the communication service, and loadData copies the device's
 * coolingStatus into the flag. The toggle changes only the local flag, and updateValues sends it
 * to the device as 1 or 0. Both service calls report failure by emitting true on showError.
 * onResume only runs if the ViewModel is registered as a lifecycle observer.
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
import com.meltara.ecoforesthp.services.updateCooling
import com.meltara.ecoforesthp.uistate.CoolingUIState

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CoolingViewModel(private val communicationService: CommunicationService) : ViewModel(),
    DefaultLifecycleObserver {
    /**
     * The single source of the cooling state; every uiState update copies this value.
     */
    private var enabled: Boolean = false
    private val _showError = MutableSharedFlow<Boolean>()
    /**
     * Has no replay, so an error emitted while nothing is collecting is not redelivered later.
     */
    val showError: SharedFlow<Boolean> = _showError.asSharedFlow()

    companion object {
        private const val TAG = "CoolingViewModel"
        private const val TEMPERATURE_STEP = 2.0f
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Throws ClassCastException if the application is not a MyApplication.
                val communicationService = (this[APPLICATION_KEY] as MyApplication).communicationService
                CoolingViewModel(communicationService)
            }
        }
    }

    /**
     * Nothing reaches the device until updateValues is called.
     */
    fun toggleCoolingActivate() {
        enabled = !enabled
        updateEnabledUI()
    }

    private fun updateEnabledUI() {
        _uiState.update { currentState ->
            currentState.copy(enabled = enabled)
        }
    }

    /**
     * Initialised after enabled, so the first state always has enabled = false.
     */
    private val _uiState = MutableStateFlow(CoolingUIState(enabled = enabled))
    val uiState: StateFlow<CoolingUIState> = _uiState.asStateFlow()

    private fun updateUI() {
        _uiState.update { currentState ->
            currentState.copy(enabled = enabled)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        viewModelScope.launch {
            communicationService.fetchCoolingData({ device: Device ->
                loadData(device)
            }, {
                viewModelScope.launch { _showError.emit(true) }
            })
        }
    }

    private fun loadData(device: Device) {
        // A server response overwrites any local toggle not yet sent.
        enabled = device.coolingStatus

        updateUI()
    }

    fun updateValues() {
        viewModelScope.launch {
            // For example, enabled = true sends 1, and the returned device then resets enabled
            // through loadData.
            communicationService.updateCooling(if (enabled) 1 else 0, { device: Device ->
                loadData(device)
            }, {
                viewModelScope.launch { _showError.emit(true) }
            })
        }
    }
}
