/*
 * Fetches performance and energy readings from the device through CommunicationService and loads
 * the parsed integers into its shared device object. Each fetch follows the same path: raise the
 * _isLoading flag, send one read Operation with makeRequest, turn a 200 body into integers with
 * processData, give them to a device loader, then call completionHandler with device. A non-200
 * status, an IllegalStateException while parsing or loading, or an IOException ends in
 * errorHandler, and the finally always lowers the flag. fetchEnergyHistory chains two of these
 * requests by running the cooling request inside the completion handler of fetchEnergyAcs.
 */
package com.meltara.ecoforesthp.services

import android.util.Log

import com.meltara.ecoforesthp.models.Device

import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode

import java.io.IOException

suspend fun CommunicationService.fetchDailyPerformanceData(completionHandler: (Device) -> Unit, errorHandler: () -> Unit) {
        try {
            // The finally resets the loading flag on every exit. A network failure goes to
            // errorHandler; other exceptions propagate to the caller.
            _isLoading.emit(true)

            val operation = Operation(ReadOperations.PERF_DAILY)
            val response = makeRequest(operation)
            // Only status 200 is parsed; any other status, including other 2xx codes, goes to
            // errorHandler without reading the body.
            if(response.status == HttpStatusCode.OK) {
                try{
                    Log.d("CommunicationService", "Update pool status completed")
                    val body = response.body<String>()
                    val integers = processData(body)
                    device.loadDailyPerformanceData(integers)
                    // The call sits inside the IllegalStateException catch, so that exception
                    // thrown by the caller's own handler is also routed to errorHandler.
                    completionHandler(device)
                } catch (error: IllegalStateException){
                    Log.e("CommunicationService", error.localizedMessage)
                    errorHandler()
                }
            } else {
                Log.e("CommunicationService", "Unknown error")
                errorHandler()
            }
        } catch (error: IOException) {
            errorHandler()
        } finally {
            _isLoading.emit(false)
        }
    }

/**
 * Same flow as fetchDailyPerformanceData, with PERF_MONTHLY as the operation and
 * loadMonthlyPerformanceData as the loader.
 */
suspend fun CommunicationService.fetchMonthlyPerformanceData(completionHandler: (Device) -> Unit, errorHandler: () -> Unit){
        try {
            _isLoading.emit(true)

            val operation = Operation(ReadOperations.PERF_MONTHLY)
            val response = makeRequest(operation)
            if(response.status == HttpStatusCode.OK) {
                try{
                    Log.d("CommunicationService", "Update pool status completed")
                    val body = response.body<String>()
                    val integers = processData(body)
                    device.loadMonthlyPerformanceData(integers)
                    completionHandler(device)
                } catch (error: IllegalStateException){
                    Log.e("CommunicationService", error.localizedMessage)
                    errorHandler()
                }
            } else {
                Log.e("CommunicationService", "Unknown error")
                errorHandler()
            }
        } catch (error: IOException) {
            errorHandler()
        } finally {
            _isLoading.emit(false)
        }
    }

/**
 * If the ACS request fails, the cooling request is never sent, errorHandler runs once, and the
 * caller's completionHandler is not called.
 */
suspend fun CommunicationService.fetchEnergyHistory(completionHandler: (Device) -> Unit, errorHandler: () -> Unit){
        try {
            // fetchEnergyAcs emits true and false on its own, so one call emits true, true, false,
            // false.
            _isLoading.emit(true)

            // The cooling history is requested only after the ACS history has been loaded
            fetchEnergyAcs(completionHandler = { device ->
                // The handler is suspending, so this request runs in the caller's coroutine before
                // fetchEnergyAcs and this function clear the loading flag, and its failures reach
                // the same handlers.
                val operation = Operation(ReadOperations.ENERGY_COOL)
                val response = makeRequest(operation)
                if(response.status == HttpStatusCode.OK) {
                    try{
                        Log.d("CommunicationService", "Fetch Energy History completed")
                        val body = response.body<String>()
                        val integers = processData(body)
                        device.loadEnergyHistory(integers)
                        // This is the only call of the caller's completionHandler, made after both
                        // updateEnergyHistory and loadEnergyHistory have been applied to device.
                        completionHandler(device)
                    } catch (error: IllegalStateException){
                        Log.e("CommunicationService", error.localizedMessage)
                        errorHandler()
                    }
                } else {
                    Log.e("CommunicationService", "Unknown error")
                    errorHandler()
                }
            }, errorHandler = { errorHandler() })
        } finally {
            _isLoading.emit(false)
        }
    }

/**
 * The handler is suspending so that it can make further requests, as fetchEnergyHistory does,
 * while this call's try and finally are still active.
 */
suspend fun CommunicationService.fetchEnergyAcs(completionHandler: suspend (Device) -> Unit, errorHandler: () -> Unit){
        try {
            _isLoading.emit(true)

            val operation = Operation(ReadOperations.ENERGY_ACS)
            val response = makeRequest(operation)
            if(response.status == HttpStatusCode.OK) {
                try{
                    Log.d("CommunicationService", "Fetch Energy ACS")
                    val body = response.body<String>()
                    val integers = processData(body)
                    // Here the ACS integers go to updateEnergyHistory, while the cooling integers
                    // in fetchEnergyHistory go to loadEnergyHistory.
                    device.updateEnergyHistory(integers)
                    completionHandler(device)
                } catch (error: IllegalStateException){
                    Log.e("CommunicationService", error.localizedMessage)
                    errorHandler()
                }
            } else {
                Log.e("CommunicationService", "Unknown error")
                errorHandler()
            }
        } catch (error: IOException) {
            errorHandler()
        } finally {
            _isLoading.emit(false)
        }
    }
