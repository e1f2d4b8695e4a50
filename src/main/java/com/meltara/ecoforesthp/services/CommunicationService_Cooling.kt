/*
 * Writes the cooling on/off value to the device, processes the reply and then calls exactly one of
 * the two handlers, with the shared loading flow true for the call.
 */
package com.meltara.ecoforesthp.services

import android.util.Log
import com.meltara.ecoforesthp.models.Device
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import java.io.IOException

suspend fun CommunicationService.updateCooling(
    status: Int,
    completionHandler: (Device) -> Unit,
    errorHandler: () -> Unit
) {
    try {
        _isLoading.emit(true)

        val response = makeRequest(Operation(WriteOperations.EN_REFRIGERACION_USUARIO, status))

        if (response.status != HttpStatusCode.OK) {
            Log.e("CommunicationService", "Unknown error")
            errorHandler()
            // Returning here still runs finally, so loading is reset.
            return
        }
        try {
            Log.d("CommunicationService", "Update refrigeration status completed")

            processData(response.body())
            // Set after processData, so the handler sees the requested value: 1 means on, any
            // other value off.
            device.coolingStatus = status == 1
            completionHandler(device)
        } catch (error: IllegalStateException) {
            Log.e("CommunicationService", error.localizedMessage)
            errorHandler()
        }
    } catch (error: IOException) {
        errorHandler()
    } finally {
        _isLoading.emit(false)
    }
}
