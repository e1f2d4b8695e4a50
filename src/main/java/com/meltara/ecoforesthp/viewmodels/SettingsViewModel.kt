/*
 * Holds the settings screen's editable serial number, key and nety values and publishes them as a
 * StateFlow. On creation it collects the stored preferences and copies each emission into the
 * fields, which also replaces any unsaved edits. Edits change only the fields and the state.
 * applyChanges is the only path that writes them back through DataCoordinator.
 */
package com.meltara.ecoforesthp.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.meltara.ecoforesthp.coordinators.datacoordinator.DataCoordinator
import com.meltara.ecoforesthp.coordinators.datacoordinator.getUserPreferencesFlow
import com.meltara.ecoforesthp.coordinators.datacoordinator.updateKey
import com.meltara.ecoforesthp.coordinators.datacoordinator.updateNety
import com.meltara.ecoforesthp.coordinators.datacoordinator.updateSerialNumber
import com.meltara.ecoforesthp.uistate.SettingsUIState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel : ViewModel() {

    companion object {
        /**
         * Builds the view model with no arguments, since it reaches stored data through
         * DataCoordinator.shared.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                SettingsViewModel()
            }

        }
    }

    /**
     * These fields are the working copy that updateUI mirrors into the state; they stay empty
     * until the first preferences emission.
     */
    private var serialNumber = ""
    private var key = ""
    private var nety = ""

    private var _uiState = MutableStateFlow(
        SettingsUIState(
            serialNumber = serialNumber,
            key = key,
            nety = nety
        )
    )

    val uiState: StateFlow<SettingsUIState> = _uiState.asStateFlow()

    init {
        // Keep the editable fields in sync with the stored preferences
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled, so every later change to the stored
            // preferences reaches the screen.
            DataCoordinator.shared.getUserPreferencesFlow().collect { preferences ->
                serialNumber = preferences.serialNumber
                key = preferences.key
                nety = preferences.nety
                updateUI()
            }
        }
    }

    /**
     * Edits stay in memory and are not saved until applyChanges runs.
     */
    fun updateNety(newNety: String) {
        nety = newNety
        updateUI()
    }

    fun updateKey(newKey: String) {
        key = newKey
        updateUI()
    }

    fun updateSerialNumber(newSerial: String) {
        serialNumber = newSerial
        updateUI()
    }

    private fun updateUI() {
        // All three fields are copied on every change, so the state never holds a stale value for
        // one field.
        _uiState.update {
            it.copy(
                serialNumber = serialNumber,
                key = key,
                nety = nety
            )
        }
    }

    /**
     * Returns at once, and the three writes run later in viewModelScope, in the order serial, key,
     * nety.
     */
    fun applyChanges() {
        viewModelScope.launch {
            // The values are captured before the first write because a write that makes the
            // preferences flow emit lets the collector overwrite the fields before the later
            // writes run.
            val serialToSave = serialNumber
            val keyToSave = key
            val netyToSave = nety
            DataCoordinator.shared.updateSerialNumber(serialToSave)
            DataCoordinator.shared.updateKey(keyToSave)
            DataCoordinator.shared.updateNety(netyToSave)
        }
    }

}
