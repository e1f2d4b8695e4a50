/*
 * Writes the heating on/off status in one request and, on an OK reply, passes the body to
 * processData before updating and reporting the cached device. A non-OK status, an
 * IllegalStateException while reading or processing the body, or an IOException each go to the
 * error handler. The loading flag is reset in every case.
 */
package com.meltara.ecoforesthp.services

import android.util.Log

import com.meltara.ecoforesthp.models.Device

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import java.io.IOException

suspend fun CommunicationService.updateHeating(
    status: Int,
    completionHandler: (Device) -> Unit,
    errorHandler: () -> Unit
) {
    try {
        _isLoading.emit(true)

        val response: HttpResponse = makeRequest(
            Operation(
                WriteOperations.EN_CALEFACCION_USUARIO,
                status
            )
        )

        if (response.status != HttpStatusCode.OK) {
            Log.e("CommunicationService", "Unknown error")

            errorHandler()
        } else {
            try {
                Log.d("CommunicationService", "Update heating status completed")

                processData(response.body<String>())
                // Status 1 means on, and any other value stores off.
                device.heatingStatus = status == 1

                completionHandler(device)
            } catch (e: IllegalStateException) {
                Log.e("CommunicationService", e.localizedMessage)

                errorHandler()
            }
        }
    } catch (e: IOException) {
        errorHandler()
    } finally {
        _isLoading.emit(false)
    }
}
