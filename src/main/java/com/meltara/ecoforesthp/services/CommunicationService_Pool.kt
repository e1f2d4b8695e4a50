/*
 * Two suspend extensions on CommunicationService send pool write operations and copy the result
 * into device. Each one raises _isLoading and builds an Operation. It sends the Operation through
 * makeRequest and, on HTTP 200, passes the String body to processData. It then updates device and
 * calls completionHandler, and the finally block lowers _isLoading on every exit.
 */
package com.meltara.ecoforesthp.services

import android.util.Log
import com.meltara.ecoforesthp.models.Device
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import java.io.IOException
import kotlin.math.roundToInt

suspend fun CommunicationService.updatePoolStatus(
    newStatus: Int,
    completionHandler: (Device) -> Unit,
    errorHandler: () -> Unit
) {
    try {
        _isLoading.emit(true)
        // newStatus is appended to the body unchanged, for example "idOperacion=3123&1".
        val operation = Operation(operation = WriteOperations.EN_PISCINA_USUARIO, value = newStatus)
        val response = makeRequest(operation = operation)
        if (response.status == HttpStatusCode.OK) {
            try {
                Log.d("CommunicationService", "Update pool status completed")
                val body = response.call.body<String>()
                processData(body)
                // Only 1 maps to true, so 0, 2 or any other sent value stores false. The field is
                // set after processData returns, so completionHandler sees the requested value.
                device.poolStatus = newStatus == 1
                completionHandler(device)
            } catch (ex: IllegalStateException) {
                Log.e("CommunicationService", ex.localizedMessage)
                errorHandler()
            }
        } else {
            Log.e("CommunicationService", "Unknown error")
            errorHandler()
        }
    } catch (ex: IOException) {
        // An IOException from the request reaches errorHandler without logging, while other
        // exception types propagate once finally has run.
        errorHandler()
    } finally {
        _isLoading.emit(false)
    }
}

suspend fun CommunicationService.updatePoolTargetTemperature(
    targetTemperature: Double,
    completionHandler: (Device) -> Unit,
    errorHandler: () -> Unit
) {
    try {
        _isLoading.emit(true)
        // The temperature is sent in tenths as four-digit uppercase hex, so 28.5 becomes 285 and
        // is sent as "011D".
        val operation = Operation(
            operation = WriteOperations.TEMP_IMP_PISCINA,
            value = String.format("%04X", (targetTemperature / 0.1).roundToInt())
        )
        val response = makeRequest(operation = operation)
        if (response.status == HttpStatusCode.OK) {
            try {
                Log.d("CommunicationService", "Update pool target temperature completed")
                val body: String = response.call.body<String>()
                processData(body)
                device.poolTargetTemperature = targetTemperature
                completionHandler(device)
            } catch (ex: IllegalStateException) {
                Log.e("CommunicationService", ex.localizedMessage)
                errorHandler()
            }
        } else {
            Log.e("CommunicationService", "Unknown error")
            errorHandler()
        }
    } catch (ex: IOException) {
        errorHandler()
    } finally {
        _isLoading.emit(false)
    }
}
