/*
 * Two extension functions send a single write operation to the device through makeRequest: one
 * sets the operating program, the other the on/off status. On an OK reply, each passes the body
 * text to processData, stores the requested value on the shared device and hands that device to
 * completitionHandler. Both set _isLoading to true before the request and back to false in
 * finally, so the flag clears on success, on error and on an exception.
 */
package com.meltara.ecoforesthp.services

import android.util.Log
import com.meltara.ecoforesthp.models.Device
import com.meltara.ecoforesthp.uistate.HPStatus
import com.meltara.ecoforesthp.uistate.ProgramOptions
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import java.io.IOException

suspend fun CommunicationService.updateOperationProgram(
    newProgram: Int,
    completitionHandler: (Device) -> Unit,
    errorHandler: () -> Unit
) {
    // An IllegalStateException from the OK branch and a network failure from makeRequest go to
    // errorHandler. Other failures reach the caller without either handler running.
    try {
        _isLoading.emit(true)

        val operation =
            Operation(operation = WriteOperations.OPERATIONPROGRAM_KEYB, value = newProgram)
        val response = makeRequest(operation)

        // Only a 200 status counts as success; any other code, including other 2xx codes, goes to
        // errorHandler.
        when (response.status) {
            HttpStatusCode.OK -> {
                // OK Response
                try {
                    Log.d("CommunicationService", "Update OperationProgram completed")
                    val responseText: String = response.body()
                    // processData runs before the field assignment below, so the handler sees the
                    // requested program even if processData also updates the device.
                    processData(data = responseText)
                    // Program was updated successfully
                    device.program = ProgramOptions.fromInt(newProgram)
                    completitionHandler(device)
                } catch (error: IllegalStateException) {
                    Log.e("CommunicationService", error.localizedMessage)
                    errorHandler()
                }
            }
            else -> {
                Log.e("CommunicationService", "Unknown error")
                errorHandler()
            }
        }
    } catch (error: IOException) {
        errorHandler()
    } finally {
        // In finally, so the loading flag drops even if an exception escapes to the caller.
        _isLoading.emit(false)
    }
}

/**
 * Mirrors updateOperationProgram but sends WriteOperations.KEYBOARD_ONOFF and updates hpStatus;
 * its errors are routed the same way.
 */
suspend fun CommunicationService.updateHeatPumpStatus(
    newStatus: Int,
    completitionHandler: (Device) -> Unit,
    errorHandler: () -> Unit
) {
    try {
        _isLoading.emit(true)

        val operation = Operation(operation = WriteOperations.KEYBOARD_ONOFF, value = newStatus)
        val response = makeRequest(operation)

        when (response.status) {
            HttpStatusCode.OK -> {
                // OK Response
                try {
                    Log.d("CommunicationService", "Update Heatpump status completed")
                    val responseText: String = response.body()
                    processData(data = responseText)
                    // Heatpump status was updated successfully
                    device.hpStatus = HPStatus.fromInt(newStatus)
                    completitionHandler(device)
                } catch (error: IllegalStateException) {
                    Log.e("CommunicationService", error.localizedMessage)
                    errorHandler()
                }
            }
            else -> {
                Log.e("CommunicationService", "Unknown error")
                errorHandler()
            }
        }
    } catch (error: IOException) {
        errorHandler()
    } finally {
        _isLoading.emit(false)
    }
}
