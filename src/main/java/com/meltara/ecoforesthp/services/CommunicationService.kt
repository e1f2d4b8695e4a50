/*
 * Talks over HTTPS to one device found through a configuration string, reads its data blocks and
 * loads them into a shared Device. configure must run first: it builds the client and the target
 * URL that makeRequest uses, and makeRequest throws IllegalStateException until then. Every reply
 * goes through processData, which checks the status line and turns the body into integers, before
 * a Device loader or a batch result uses it. fetchData polls the home data in an endless flow. The
 * DHW, heating and cooling fetches each signal loading through _isLoading around a single request.
 */
package com.meltara.ecoforesthp.services

import android.util.Log
import com.meltara.ecoforesthp.models.Device
import com.meltara.ecoforesthp.utils.Utils
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.basicAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import java.io.IOException
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flow

class CommunicationService {
    private var client: HttpClient? = null
    private lateinit var url: String

    /**
     * Shared by all the fetches, so each loader builds on the state left by the one before.
     */
    var device = Device()
    val _isLoading = MutableSharedFlow<Boolean>()
    val isLoading = _isLoading.asSharedFlow()

    /**
     * Failures are split by type: an IllegalStateException (client not configured, or a nonzero
     * status line) is only logged and retried after 2 s, while any other exception is emitted as
     * (null, message) and retried after 5 s. A non-OK HTTP status emits nothing and waits the
     * normal 30 s.
     */
    val fetchData: Flow<Pair<Device?, String?>> = flow {
        while (true) {
            try {
                val response = this@CommunicationService.makeRequest(Operation(ReadOperations.HOME))

                if (response.status == HttpStatusCode.OK) {
                    Log.d(TAG, "Data fetched")
                    val data: String = response.body()
                    val parsedData = this@CommunicationService.processData(data)
                    val loadedDevice = this@CommunicationService.device.loadFromFetchData(parsedData)
                    emit(Pair(loadedDevice, null))

                    delay(30000)
                } else {
                    delay(30000)
                }
            } catch (e: IllegalStateException) {
                e.localizedMessage?.let { Log.e(TAG, it) }
                delay(2000)
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage)
                emit(Pair(null, e.localizedMessage))
                delay(5000)
            }
        }
    }

    /**
     * If extractNetYData returns null, neither the URL nor the client changes, so a first call
     * with a bad string leaves makeRequest throwing.
     */
    fun configure(serial: String, key: String, netY: String) {
        val ipAddress = Utils.extractNetYData(netY)

        if (ipAddress != null) {
            this.url = "https://$ipAddress/recepcion_datos_4.cgi"

            this.client = HttpClient(OkHttp) {
                install(Logging) {
                    level = LogLevel.ALL
                    // Logging is set to ALL, so the Authorization header is masked to keep the
                    // Basic credentials out of the log.
                    sanitizeHeader { header -> header == HttpHeaders.Authorization }
                }
                install(DefaultRequest) {
                    // Set as a default, so every request from this client carries the Basic
                    // credentials without makeRequest adding them.
                    basicAuth(serial, key)
                }
                install(HttpTimeout) {
                    socketTimeoutMillis = TIMEOUT
                    connectTimeoutMillis = TIMEOUT
                    requestTimeoutMillis = TIMEOUT
                }
                engine {
                    config {
                        val trustManager = AllCertsTrustManager()

                        val sslContext = SSLContext.getInstance("SSL")
                        sslContext.init(null, arrayOf(trustManager), SecureRandom())
                        sslSocketFactory(sslContext.socketFactory, trustManager)
                    }
                }
            }
        }
    }

    /**
     * The loading flag is always reset in finally. An IllegalStateException from makeRequest on an
     * unconfigured client is not caught here and reaches the caller after that reset.
     */
    suspend fun fetchDHWData(completionHandler: (Device) -> Unit, errorHandler: () -> Unit) {
        try {
            this._isLoading.emit(true)

            val response = this.makeRequest(Operation(ReadOperations.DHW))

            if (response.status != HttpStatusCode.OK) {
                Log.e(TAG, "Unknown error")
                errorHandler()
            } else {
                try {
                    Log.d(TAG, "DHW data fetched")
                    val data: String = response.body()
                    val parsedData = this.processData(data)
                    completionHandler(this.device.loadFromDHWData(parsedData))
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage)
                    errorHandler()
                }
            }
        } catch (e: IOException) {
            errorHandler()
        } finally {
            this._isLoading.emit(false)
        }
    }

    /**
     * Same flow as fetchDHWData, with the heating operation and loader.
     */
    suspend fun fetchHeatingData(completitionHandler: (Device) -> Unit, errorHandler: () -> Unit) {
        try {
            this._isLoading.emit(true)

            val response = this.makeRequest(Operation(ReadOperations.HEATING))

            if (response.status != HttpStatusCode.OK) {
                Log.e(TAG, "Unknown error")
                errorHandler()
            } else {
                try {
                    Log.d(TAG, "Heating data fetched")
                    val data: String = response.body()
                    val parsedData = this.processData(data)
                    completitionHandler(this.device.loadFromHeatingData(parsedData))
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage)
                    errorHandler()
                }
            }
        } catch (e: IOException) {
            errorHandler()
        } finally {
            this._isLoading.emit(false)
        }
    }

    /**
     * Same flow as fetchDHWData, with the cooling operation and loader.
     */
    suspend fun fetchCoolingData(completitionHandler: (Device) -> Unit, errorHandler: () -> Unit) {
        try {
            this._isLoading.emit(true)

            val response = this.makeRequest(Operation(ReadOperations.COOLING))

            if (response.status != HttpStatusCode.OK) {
                Log.e(TAG, "Unknown error")
                errorHandler()
            } else {
                try {
                    Log.d(TAG, "Cooling data fetched")
                    val data: String = response.body()
                    val parsedData = this.processData(data)
                    completitionHandler(this.device.loadFromCoolingData(parsedData))
                } catch (e: IllegalStateException) {
                    Log.e(TAG, e.localizedMessage)
                    errorHandler()
                }
            }
        } catch (e: IOException) {
            errorHandler()
        } finally {
            this._isLoading.emit(false)
        }
    }

    /**
     * Precondition: configure has set both client and url. Each entry in operation.params becomes
     * a query parameter on the fixed URL, and customBody is sent as the body of a POST.
     */
    suspend fun makeRequest(operation: Operation): HttpResponse {
        if (this.client == null) {
            throw IllegalStateException("Client has not been initialized")
        }

        return client!!.request(this.url) {
            url {
                for ((key, value) in operation.params) {
                    parameters.append(key, value)
                }
            }
            setBody(operation.customBody)

            method = HttpMethod.Post
        }
    }

    /**
     * Throws IllegalStateException when the value after the last "=" on the first line is not "0".
     * The value lines are parsed as hex.
     */
    fun processData(data: String): Array<Int> {
        val lines = data.split("\n")

        // The first line carries the status code, "0" meaning success
        val statusCode = lines.first().split("=").last()
        if (statusCode != "0") {
            throw IllegalStateException("Error in response")
        }

        // Drops the status line and the final element, which is empty when the body ends with a
        // newline. For example, "x=0\n1A\nFF\n" splits to ["x=0","1A","FF",""], leaving
        // ["1A","FF"].
        val hexValues = lines.drop(1).dropLast(1)
        // The leading 0 shifts the values so that the first hex line sits at index 1. The example
        // then gives [0, 26, 255].
        val parsedData = mutableListOf(0)

        for (value in hexValues) {
            parsedData.add(value.toInt(16))
        }

        return parsedData.toTypedArray()
    }

    /**
     * Runs the operations one after another. The result array matches their order, and
     * completionHandler is called once at the end.
     */
    suspend fun executeBatchOperations(operations: Array<Operation>, completionHandler: (Array<Boolean>) -> Unit) {
        val results = mutableListOf<Boolean>()

        for (operation in operations) {
            var result = false

            try {
                val response = this.makeRequest(operation)

                if (response.status == HttpStatusCode.OK) {
                    val responseData: String = response.body()
                    this.processData(responseData)
                    // True only when both the HTTP status is OK and the status line reads "0". The
                    // parsed values themselves are not used.
                    result = true
                }
            } catch (e: IllegalStateException) {
                result = false
            } catch (e: IOException) {
                result = false
            }

            results.add(result)
        }

        completionHandler(results.toTypedArray())
    }

    companion object {
        const val TAG = "CommunicationService"
        /**
         * In milliseconds, and applied to the socket, the connect and the whole request.
         */
        private const val TIMEOUT: Long = 10000
    }
}
