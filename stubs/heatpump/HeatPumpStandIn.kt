// A stand-in for the heat pump, a device that is not here. It is not the device's software: it
// serves the app's one endpoint (POST https://<host>/recepcion_datos_4.cgi, basic auth, body
// idOperacion=<code>[&<value>]) on this machine, keeps one pump state read from a plain
// key=value file (pump-state.properties beside it is the default), computes every read from that
// state and changes it on every write that the app sends. The host and port come from the file's
// NetY through the app's own Utils.extractNetYData; stubs/hosts points that host at 127.0.0.1.
package heatpump

import com.meltara.ecoforesthp.utils.Utils
import java.io.File
import java.net.InetAddress
import java.util.Properties
import okhttp3.Credentials
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class HeatPumpStandIn(stateFile: File = File("stubs/pump-state.properties")) : Dispatcher() {
    private val state = HashMap<String, String>()
    private val server = MockWebServer()

    init {
        val properties = Properties()
        stateFile.reader().use { properties.load(it) }
        properties.forEach { (name, value) -> state[name.toString()] = value.toString().trim() }
    }

    /** host:port that the app reaches for the state's NetY. */
    val address: String = Utils.extractNetYData(state.getValue("nety"))!!

    fun start(): HeatPumpStandIn {
        val host = address.substringBefore(':')
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName(host).build()
        val tls = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        server.useHttps(tls.sslSocketFactory(), false)
        server.dispatcher = this
        server.start(InetAddress.getByName(host), address.substringAfter(':').toInt())
        return this
    }

    fun stop() = server.shutdown()

    // The tests read and set the state while the server's threads answer from it
    @Synchronized
    operator fun get(name: String): Int = state.getValue(name).toInt()

    @Synchronized
    operator fun set(name: String, value: Any) {
        state[name] = value.toString()
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.getHeader("Authorization") != Credentials.basic(state.getValue("serial"), state.getValue("key"))) {
            return MockResponse().setResponseCode(401)
        }
        val body = request.body.readUtf8().split('&')
        val code = body[0].substringAfter("idOperacion=").toIntOrNull()
        val registers = code?.let { if (body.size > 1) write(it, body[1]) else read(it) }
            ?: return MockResponse().setBody("status=1\n")
        return MockResponse().setBody("status=0\n" + registers.joinToString("") { it.toString(16).uppercase() + "\n" })
    }

    /** The registers after the status line (the first is the app's data[1]), or null for an unknown code. */
    private fun read(code: Int): List<Int>? {
        val on = this["status"] == 1
        fun running(service: String) = if (on && this["$service.enabled"] == 1) this["$service.running"] else 0
        fun power(name: String) = if (on) this["power.$name"] else 0
        val history = state.getValue("history").split(',').map { it.trim().toInt() }
        return when (code) {
            3000 -> listOf(0, this["outdoor"], this["program"], running("dhw"), running("heating"), running("cooling"),
                running("pool"), 0, power("heat"), power("electric"), power("cool"), this["status"], this["status"],
                this["dhw.enabled"], this["heating.enabled"], this["cooling.enabled"], this["pool.enabled"],
                this["dhw.temperature"], this["units"])
            3001 -> listOf(this["dhw.enabled"], this["dhw.temperature"], this["dhw.target"], 0, 0, 0,
                this["dhw.schedule"], this["recirculation.schedule"], this["pool.enabled"], 0, this["pool.target"], 0,
                this["pool.schedule"])
            3002 -> listOf(this["heating.enabled"]) + List(11) { 0 } + this["heating.schedule"]
            3003 -> listOf(this["cooling.enabled"]) + List(11) { 0 } + this["cooling.schedule"]
            3004 -> listOf(0, 0, 0, this["energy.units"], this["daily.heat"], 0, 0, this["daily.cool"], 0, this["daily.total"], 0,
                0, this["daily.cop"], 0, 0)
            3005 -> listOf(this["energy.units"], this["monthly.heat"], 0, 0, this["monthly.cool"], 0, this["monthly.total"], 0,
                0, 0, 0, 0, this["monthly.cop"], 0, 0)
            3007 -> listOf(this["energy.units"]) + List(24) { 0 }
            3009 -> List(12) { 0 } + history
            else -> null
        }
    }

    /** Applies a write and gives no registers, or null for an unknown code or a value out of range. */
    private fun write(code: Int, value: String): List<Int>? {
        val flag = value.toIntOrNull()?.takeIf { it == 0 || it == 1 }
        val name = when (code) {
            3100 -> "program".takeIf { value.toIntOrNull() in 0..3 }
            3101 -> "status".takeIf { flag != null }
            3102 -> "dhw.enabled".takeIf { flag != null }
            3103 -> "dhw.target"
            3107 -> "heating.enabled".takeIf { flag != null }
            3115 -> "cooling.enabled".takeIf { flag != null }
            3123 -> "pool.enabled".takeIf { flag != null }
            3124 -> "pool.target"
            else -> null
        } ?: return null
        // Temperatures come as four hexadecimal digits of tenths of a degree; on/off as 1/0
        this[name] = when {
            code == 3101 -> if (flag == 1) 1 else 3
            code == 3103 || code == 3124 -> value.takeIf { it.length == 4 }?.toIntOrNull(16) ?: return null
            else -> value.toInt()
        }
        return emptyList()
    }
}
