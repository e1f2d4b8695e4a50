/*
 * Keeps the home screen's heat pump state and turns an on/off tap into a status write. From init,
 * device snapshots from the service's fetchData flow are collected for the ViewModel's lifetime
 * and copied into an immutable UI state that the screen observes. A toggle reads the current pump
 * status from that state, sends the opposite value through the service, and applies the returned
 * device on success. Failures go out as a one-shot error event. The pending flag is shared by the
 * collector and the toggle, so only one change is sent until fresh data arrives.
 */
package com.meltara.ecoforesthp.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.meltara.ecoforesthp.MyApplication
import com.meltara.ecoforesthp.models.Device
import com.meltara.ecoforesthp.services.CommunicationService
import com.meltara.ecoforesthp.services.updateHeatPumpStatus
import com.meltara.ecoforesthp.uistate.EcoButtonStatus
import com.meltara.ecoforesthp.uistate.HPStatus
import com.meltara.ecoforesthp.uistate.HomeViewUIState
import com.meltara.ecoforesthp.views.HomeViewAction
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(private val communicationService: CommunicationService) :
    ViewModel() {
    companion object {
        /**
         * Takes the service held by the application; the cast throws if APPLICATION_KEY is absent
         * or the application is not MyApplication.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = (this[AndroidViewModelFactory.APPLICATION_KEY] as MyApplication)
                HomeViewModel(application.communicationService)
            }
        }
    }

    // Set while a status change is in flight; cleared when fresh device data arrives
    private var _pendingUpdates: Boolean = false
    private val _uiState = MutableStateFlow(HomeViewUIState())
    val uiState: StateFlow<HomeViewUIState> = _uiState.asStateFlow()
    /**
     * With no replay, an error emitted while no screen is collecting is dropped rather than
     * delivered later.
     */
    private val _showError = MutableSharedFlow<Boolean>()
    val showError: SharedFlow<Boolean> = _showError.asSharedFlow()

    init {
        viewModelScope.launch {
            // Snapshots with null data are skipped and leave the pending flag set; the pair's
            // second element is unused.
            communicationService.fetchData.collect { (data, _) ->
                data?.let {
                    updateWithData(it)
                    // Cleared only after the UI holds the new status, so the next toggle reads
                    // current data.
                    _pendingUpdates = false
                }
            }
        }
    }

    private fun updateWithData(device: Device) {
        updateUI(
            device.hpStatusText,
            device.hpStatus,
            device.dHWMode,
            device.heatingMode,
            device.poolMode,
            device.coolingMode,
            device.dhwTemperatureSensor
        )
    }

    private fun updateUI(
        hpStatusText: HPStatus,
        hpStatus: HPStatus,
        dhwStatus: EcoButtonStatus,
        heatingStatus: EcoButtonStatus,
        poolButtonStatus: EcoButtonStatus,
        coolingButtonStatus: EcoButtonStatus,
        shwTemperatureSensor: Double,
    ) {
        // update applies the copy against the latest state; fields not named here keep their
        // values.
        _uiState.update {
            it.copy(
                heatPumpStatusText = hpStatusText,
                heatPumpStatus = hpStatus,
                dhwStatus = dhwStatus,
                heatingStatus = heatingStatus,
                poolStatus = poolButtonStatus,
                coolingStatus = coolingButtonStatus,
                shwTemperature = shwTemperatureSensor
            )
        }
    }

    fun onAction(action: HomeViewAction) {
        // Any other action is ignored.
        if (action == HomeViewAction.OnOffTotal) updateHPStatus()
    }

    fun updateHPStatus() {
        // Repeat taps are dropped while pending; two quick taps on a running pump send one 0, not
        // 0 then 1.
        if (_pendingUpdates) return
        _pendingUpdates = true
        // Toggle: a running pump (or one in emergency) is switched off, otherwise on
        val newStatus = when (uiState.value.heatPumpStatus) {
            HPStatus.EMERGENCY, HPStatus.ON -> 0
            HPStatus.OFF -> 1
        }
        viewModelScope.launch {
            communicationService.updateHeatPumpStatus(
				newStatus, {
				// Applies the returned device at once but leaves the pending flag for fetchData to
				// clear.
				updateWithData(it)
                },
				{
                    // A new coroutine is needed because emit suspends and this callback does not.
                    viewModelScope.launch {
                        _showError.emit(true)
                    }
                }
			)
        }
    }
}
