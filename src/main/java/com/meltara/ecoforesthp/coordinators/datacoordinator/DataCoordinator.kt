package com.meltara.ecoforesthp.coordinators.datacoordinator

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DataCoordinator {
    private val USER_PREFERENCES_NAME = "user_preferences"

    companion object {
        /**
         * Shared instance that the app uses to read and update stored values.
         */
        val shared = DataCoordinator()
        const val identifier = "[DataCoordinator]"
    }

    // Datos

    var context: Context? = null

    // Crea la extensión de DataStore
    val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

    // The extension's own getter already has the JVM name getDataStore
    @JvmName("dataStoreOf")
    fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore

    // ==========================================================================================
    // Inicialización
    // ==========================================================================================
    // - Todos los datos necesarios para poder operar se almacenan aquí para poder accederlos en
    //   cualquier momento desde cualquier lado dentro la app, de esta manera no hace falta
    //   pedirselos a todos los coordinadores

    fun initialize(context: Context, onLoad: () -> Unit) {
        // Stored before the launch, so it is already set when the coroutine starts.
        this.context = context
        // The three values load one after another on a background dispatcher. onLoad runs on that
        // thread only after all three are set, and never runs if a load throws.
        GlobalScope.launch(Dispatchers.Default) {
            serialNumber = getSerialNumber()
            key = getKey()
            nety = getNety()
            onLoad()
        }
    }

    // ==========================================================================================
    // Gestión de Datos
    // ==========================================================================================
    // - Cada uno de estos se guardan con su clave asignada en el diccionario que server de
    //   persistencia para los datos.
    // - Cada uno de estos datos tiene un atributo de acceso, el cual se actualiza para evitar
    //   tener que refrescarlo muy a menudo.

    var serialNumber: String = ""
    val defaultSerialNumber: String = ""

    var key: String = ""
    val defaultKey: String = ""

    var nety: String = ""
    val defaultNety: String = ""

    // ----------------------------------------------------------------------------

    val defaultZoneName: String = ""
}
