/*
 * Drives the main screen's state from a CommunicationService. Stored preferences configure the
 * service, and its fetchData, isLoading and program-update results are merged into one
 * MainActivityUIState flow. Each fetchData pair can carry device data, an error, or both. Data
 * refreshes the readings and the DHW, pool, heating and cooling flags, while errors raise one-shot
 * toast events through shared flows. _initialized is set once valid preferences arrive and cleared
 * after repeated errors, and setSelectedTab checks it and the capability flags, so a tab request
 * takes effect only after the service is configured and the device reports the matching mode.
 */
package com.meltara.ecoforesthp.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.meltara.ecoforesthp.MyApplication
import com.meltara.ecoforesthp.coordinators.datacoordinator.DataCoordinator
import com.meltara.ecoforesthp.coordinators.datacoordinator.getUserPreferencesFlow
import com.meltara.ecoforesthp.models.Device
import com.meltara.ecoforesthp.models.EcoButtonService
import com.meltara.ecoforesthp.services.CommunicationService
import com.meltara.ecoforesthp.services.updateOperationProgram
import com.meltara.ecoforesthp.uistate.EcoButtonStatus
import com.meltara.ecoforesthp.uistate.MainActivityUIState
import com.meltara.ecoforesthp.uistate.MainScreenTabs
import com.meltara.ecoforesthp.uistate.ProgramOptions
import com.meltara.ecoforesthp.uistate.Units
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainScreenViewModel(private val communicationService: CommunicationService) : ViewModel() {
    companion object {
        private const val TAG = "MainScreenViewModel"
        private const val MAX_RETRIES = 2

        /**
         * Builds the view model with the application's communication service; the cast requires
         * the running Application to be MyApplication.
         */
        val Factory = viewModelFactory {
            initializer {
                MainScreenViewModel(
                    (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApplication).communicationService
                )
            }
        }
    }

    /**
     * Capability flags set from each device update; all start false, so the POOL, SHW, COOLING and
     * HEATING tabs cannot be selected before the first data arrives.
     */
    private var canDHW = false
    private var canPool = false
    private var canHeating = false
    private var canCooling = false

    /**
     * Counts consecutive fetch errors since the last successful data or the last preference
     * emission; it never goes above MAX_RETRIES.
     */
    private var _fetchDataRetries = 0

    /**
     * True once valid preferences have configured the service; cleared when errors exceed the
     * retry limit.
     */
    private var _initialized = false

    private val _uiState = MutableStateFlow(MainActivityUIState())
    val uiState: StateFlow<MainActivityUIState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit waits for collectors, and an event is lost if nothing is
     * collecting.
     */
    private val _showConnectionErrorToast = MutableSharedFlow<Boolean>()
    val showConnectionErrorToast: SharedFlow<Boolean> =
        _showConnectionErrorToast.asSharedFlow()

    private val _showMaxRetriesErrorToast = MutableSharedFlow<Boolean>()
    val showMaxRetriesErrorToast: SharedFlow<Boolean> =
        _showMaxRetriesErrorToast.asSharedFlow()


    init {

        // Configure the communication service from the stored preferences
        viewModelScope.launch {
            DataCoordinator.shared.getUserPreferencesFlow().collect { preferences ->
                if (preferences.serialNumber.isNotEmpty() && preferences.key.isNotEmpty() && preferences.nety.isNotEmpty()) {
                    communicationService.configure(
                        preferences.serialNumber,
                        preferences.key,
                        preferences.nety
                    )
                    _fetchDataRetries = 0
                    // Marks the screen as synchronizing until updateUI clears it on the next
                    // device data.
                    updateUISynchronizing()
                    if (!_initialized) {
                        _initialized = true
                        // The flag is set first so setSelectedTab does not redirect HOME to
                        // SETTINGS; later preference emissions keep the current tab.
                        setSelectedTab(MainScreenTabs.HOME)

                    }
                }
            }
        }

        viewModelScope.launch {
            communicationService.fetchData.collect { pair ->
                // Update Data
                if (pair.first != null) {
                    _fetchDataRetries = 0
                    updateWithData(pair.first!!)
                }

                // Change UI when Error
                if (pair.second != null && _initialized) {
                    _showConnectionErrorToast.emit(true)

                    if (_fetchDataRetries < MAX_RETRIES) {
                        _fetchDataRetries++
                    }
                    else {
                        _showMaxRetriesErrorToast.emit(true)
                        // Clearing the flag first makes setSelectedTab fall back to SETTINGS and
                        // keeps later errors silent until preferences are emitted again.
                        _initialized = false
                        updateUISynchronizing(false)
                        setSelectedTab(MainScreenTabs.SETTINGS)
                    }
                }
            }
        }
        viewModelScope.launch {
            // Mirrors the service's loading state into isLoading, separately from the
            // synchronizing flag.
            communicationService.isLoading.collect { isLoading ->
                updateLoadingUI(isLoading)

            }
        }
    }

    private fun updateLoadingUI(isLoading: Boolean) {
        _uiState.update { currentUiState ->
            currentUiState.copy(
                isLoading = isLoading
            )
        }
    }

    private fun updateUISynchronizing(isLoading: Boolean = true) {
        _uiState.update { currentUiState ->
            currentUiState.copy(
                synchronizing = isLoading
            )
        }
    }

    private fun updateWithData(device: Device) {
        // A mode counts as available whenever its status is anything other than INACTIVE.
        canDHW = device.dHWMode != EcoButtonStatus.INACTIVE
        canPool = device.poolMode != EcoButtonStatus.INACTIVE
        canHeating = device.heatingMode != EcoButtonStatus.INACTIVE
        canCooling = device.coolingMode != EcoButtonStatus.INACTIVE

        updateUI(
            program = device.program,
            outdoorTemperature = device.outdoorTemperature,
            units = Units.KW,
            heat = device.heatPower,
            cool = device.coolPower,
            cop = device.pf,
            activeEcoButtonsService = device.getFirstActiveService()
        )
    }

    private fun updateUI(
        program: ProgramOptions,
        outdoorTemperature: Double,
        units: Units,
        heat: Double,
        cool: Double,
        cop: Double,
        activeEcoButtonsService: EcoButtonService?
    ) {
        _uiState.update { currentUiState ->
            currentUiState.copy(
                synchronizing = false,
                currentProgram = program,
                outdoorTemperature = outdoorTemperature,
                heatPower = heat,
                coolPower = cool,
                units = units,
                pf = cop,
                activeService = activeEcoButtonsService
            )
        }
    }

    fun setSelectedTab(tab: MainScreenTabs) {
        // Before initialization, every request becomes SETTINGS. Afterwards, for example, POOL
        // with canPool false fails the first check and the state is left unchanged.
        val selectedTab = if (_initialized) tab else MainScreenTabs.SETTINGS

        if (canPool || selectedTab != MainScreenTabs.POOL)
            if (canDHW || selectedTab != MainScreenTabs.SHW)
                if (canCooling || selectedTab != MainScreenTabs.COOLING)
                    if (canHeating || selectedTab != MainScreenTabs.HEATING)
                        _uiState.update { currentUiState ->
                            when (selectedTab) {
                                // PROGRAM does not change currentTab; it only expands the program
                                // picker until hideProgram collapses it.
                                MainScreenTabs.PROGRAM -> {
                                    currentUiState.copy(
                                        expandProgram = true
                                    )
                                }

                                else -> {
                                    currentUiState.copy(
                                        currentTab = selectedTab
                                    )
                                }
                            }
                        }

    }

    fun hideProgram() {
        _uiState.update { currentUiState ->
            currentUiState.copy(
                expandProgram = false
            )
        }
    }


    fun setProgram(program: ProgramOptions) {

        // Collapses the picker before the request starts, whatever its outcome.
        hideProgram()
        viewModelScope.launch {
            // On success, the returned device goes through updateWithData like fetched data; on
            // failure, only the connection toast is shown and the retry counter is not touched.
            communicationService.updateOperationProgram(
                program.value,
                { data ->
                    // Success
                    updateWithData(data)
                },
                {
                    // Error
                    viewModelScope.launch { _showConnectionErrorToast.emit(true) }
                }
            )
        }
    }
}
