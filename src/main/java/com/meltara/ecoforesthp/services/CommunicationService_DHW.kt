/*
 * Writes the hot water on/off status and target temperature as one batch, then updates the cached
 * device and reports it only if every write in the batch succeeded.
 */
package com.meltara.ecoforesthp.services

import com.meltara.ecoforesthp.models.Device
import kotlin.math.roundToInt

suspend fun CommunicationService.updateDHWData(
    status: Int,
    targetTemperature: Double,
    completionHandler: (Device) -> Unit,
    errorHandler: () -> Unit
) {
    try {
        _isLoading.emit(true)

        // Target temperature is sent in tenths of a degree, as four hex digits
        val operations = arrayOf(
            Operation(WriteOperations.EN_ACS_USUARIO, status),
            Operation(WriteOperations.SET_ACS, String.format("%04X", (targetTemperature / 0.1).roundToInt()))
        )

        executeBatchOperations(operations) { results ->
            results.forEach {
                // The first failed write calls the error handler once and leaves the device
                // unchanged.
                if (!it) {
                    errorHandler()
                    return@executeBatchOperations
                }
            }
            device.dhwStatus = status == 1
            device.dhwTargetTemperature = targetTemperature

            completionHandler(device)
        }
    } finally {
        _isLoading.emit(false)
    }
}
