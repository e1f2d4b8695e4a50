package com.meltara.ecoforesthp.viewmodels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.initializer
import com.meltara.ecoforesthp.MyApplication
import com.meltara.ecoforesthp.models.Device
import com.meltara.ecoforesthp.services.CommunicationService
import com.meltara.ecoforesthp.services.updateHeating
import com.meltara.ecoforesthp.uistate.HeatingUIState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel responsible for managing heating system state and operations.
 * This ViewModel handles the retrieval and updates of heating system preferences.
 *
 * @property communicationService Service for API communication
 */
class HeatingViewModel(
    private val communicationService: CommunicationService
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Starts off until the first fetch succeeds; uiState mirrors this field.
     */
    private var enabled = false

    private val _uiState: MutableStateFlow<HeatingUIState> = MutableStateFlow(
        HeatingUIState(enabled)
    )

    val uiState: StateFlow<HeatingUIState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an error emitted while nothing collects is dropped rather than
     * shown later.
     */
    private val _showError = MutableSharedFlow<Boolean>()
    val showError: SharedFlow<Boolean> = _showError.asSharedFlow()

    /**
     * Toggles heating on/off and updates UI state.
     */
    fun toggleHeatingActivate() {
        // Only local state changes here; the device is not told until updateChanges runs.
        enabled = !enabled
        updateEnabledUI()
    }

    /**
     * Updates UI state with current heating settings.
     */
    private fun updateEnabledUI() {
        _uiState.update { currentState ->
            currentState.copy(
                enabled = enabled
            )
        }
    }

    /**
     * Updates UI state with current heating settings.
     */
    private fun updateUI() {
        _uiState.update { currentState ->
            currentState.copy(
                enabled = enabled
            )
        }
    }


    companion object {
        private const val TAG = "HeatingViewModel"
        private const val TEMPERATURE_STEP = 2f
        val Factory: ViewModelProvider.Factory = InitializerViewModelFactoryBuilder().apply {
            initializer {
                // Fails with a ClassCastException if the Application is not MyApplication.
                val app = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApplication)
                HeatingViewModel(app.communicationService)
            }
        }.build()
    }

    /**
     * Every resume refetches and overwrites `enabled`, so a toggle not yet sent with updateChanges
     * is lost.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        viewModelScope.launch {
            communicationService.fetchHeatingData(
                completitionHandler = {
                    loadData(it)
                },
                errorHandler = {
                    viewModelScope.launch {
                        // emit suspends until collectors receive the value, so it runs in its own
                        // coroutine.
                        _showError.emit(true)
                    }
                }
            )
        }
    }

    /**
     * Handles the successful response from the device API and updates UI state.
     *
     * @param device The device state information received from API
     */
    internal fun loadData(device: Device) {
        enabled = device.heatingStatus
        updateUI()
    }

    /**
     * Sends the current heating state to the device via API.
     */
    fun updateChanges() {
        viewModelScope.launch {
            communicationService.updateHeating(
                status = if (enabled) 1 else 0,
                completionHandler = {
                    loadData(it)
                },
                errorHandler = {
                    viewModelScope.launch {
                        _showError.emit(true)
                    }
                }
            )
        }
    }
}
