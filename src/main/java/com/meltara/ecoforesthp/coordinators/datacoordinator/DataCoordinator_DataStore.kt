package com.meltara.ecoforesthp.coordinators.datacoordinator

import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import com.meltara.ecoforesthp.R
import com.meltara.ecoforesthp.keys.PreferencesKeys
import com.meltara.ecoforesthp.models.UserPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Extension to the main class for everything related to DataStore and user data handling.
 */

//////////////////////////// USER DATA FETCHING ////////////////////////////

/**
 * Fetches the serial number from data storage.
 * @return String with the serial number or default value.
 */
suspend fun DataCoordinator.getSerialNumber(): String {
    // This reads one snapshot, not a stream. A null context or a missing key both give the
    // default.
    return context?.let { cont ->
        getDataStore(cont).data
            .firstOrNull()?.get(PreferencesKeys.SERIAL_NUMBER)
    } ?: defaultSerialNumber
}

/**
 * Sets a new serial number value to data store.
 * @param value String value of serial number.
 */
suspend fun DataCoordinator.setSerialNumber(value: String) {
    // Without a context the write is skipped silently.
    context?.let {
        getDataStore(it).edit { settings ->
            settings[PreferencesKeys.SERIAL_NUMBER] = value
        }
    }
}

/**
 * Fetches the key from data storage.
 * @return String with the key or default value.
 */
suspend fun DataCoordinator.getKey(): String {
    return context?.let { cont ->
        getDataStore(cont).data
            .firstOrNull()?.get(PreferencesKeys.KEY)
    } ?: defaultKey
}

/**
 * Sets a new key value to data store.
 * @param value String value of key.
 */
suspend fun DataCoordinator.setKey(value: String) {
    context?.let {
        getDataStore(it).edit { settings ->
            settings[PreferencesKeys.KEY] = value
        }
    }
}

/**
 * Fetches the netty value from data storage.
 * @return String with the netty or default value.
 */
suspend fun DataCoordinator.getNety(): String {
    return context?.let { cont ->
        getDataStore(cont).data
            .firstOrNull()?.get(PreferencesKeys.NETY)
    } ?: defaultNety
}

/**
 * Sets a new netty value to data store.
 * @param value String value of netty.
 */
suspend fun DataCoordinator.setNety(value: String) {
    context?.let {
        getDataStore(it).edit { settings ->
            settings[PreferencesKeys.NETY] = value
        }
    }
}

///////////////////////////// ZONE NAMING ////////////////////////////

/**
 * Returns the stored name of a zone, or a default "Group <type>" label when none is stored.
 */
suspend fun DataCoordinator.getZoneName(zoneId: Int, type: Int): String {
    // The default is computed before the context check, and is the Group string followed by a
    // space and the type. For example, type 3 ends in " 3".
    val default = context?.getString(R.string.Group) + " $type"

    if (context == null) return default

    val groupNames = getDataStore(context!!).data.firstOrNull()?.get(PreferencesKeys.GROUP_NAMES)

    if (groupNames != null) {
        // Int keys are stored as JSON object field names and parsed back to Int here. Malformed
        // stored JSON throws instead of falling back to the default.
        val savedGroups = Json.decodeFromString<HashMap<Int, String>>(groupNames)
        // Only a zone with a stored entry gets a custom name. Every other zone gets the default
        // label.
        savedGroups[zoneId]?.let { return it }
    }

    return default
}

/**
 * Stores a custom name for a zone; a blank name removes the stored entry.
 */
suspend fun DataCoordinator.setZoneName(zoneId: Int, value: String) {

    if (context == null) return

    // One edit transaction reads, changes and saves the map, so a rename made meanwhile is kept
    getDataStore(context!!).edit { settings ->
        // 1. Get current map
        val rawJson = settings[PreferencesKeys.GROUP_NAMES]
        val savedGroups: HashMap<Int, String> = if (rawJson != null) {
            // A stored JSON null decodes to null and is replaced by an empty map, so the edit below
            // always has a map to change.
            Json.decodeFromString<HashMap<Int, String>?>(rawJson) ?: HashMap()
        } else {
            HashMap() // Create new map if none is stored
        }

        // 2. Logic: If user typed blank, remove the entry (revert to default/no title)
        if (value.isBlank()) {
            // Removing the entry, rather than storing the blank value, makes getZoneName return the
            // default label again.
            savedGroups.remove(zoneId)
        } else {
            savedGroups[zoneId] = value
        }

        // Save Persistance
        settings[PreferencesKeys.GROUP_NAMES] = Json.encodeToString(savedGroups)
    }

}

/////////////////////////// POWER PRICES /////////////////////////////

/**
 * Fetches from datastore and change the current power price.
 * @param newPrice The actual cost of power consumption by the client.
 */
suspend fun DataCoordinator.setPowerPrice(newPrice: Double) {
    context?.let {
        getDataStore(it).edit { settings ->
            settings[PreferencesKeys.POWER_PRICES] = newPrice
        }
    }
}

/**
 * Gets the power price in kWh for the moment.
 */
suspend fun DataCoordinator.getPowerPrice(): Double {
    // 0.1 is returned when no price is stored or there is no context.
    return context?.let { cont ->
        getDataStore(cont).data
            .firstOrNull()?.get(PreferencesKeys.POWER_PRICES)
    } ?: 0.1
}

/**
 * Fetches the user preferences as a flow, mapping the raw Preferences to UserPreferences.
 */
fun DataCoordinator.getUserPreferencesFlow(): Flow<UserPreferences> {
    // Without a context, collectors complete at once and receive no value.
    return context?.let {
        // Writes to any key, such as power price or group names, re-emit from data. Only repeats
        // whose mapped value equals the previous one are dropped.
        getDataStore(it).data
        .catch { exception ->
            if (exception is IOException) {
                Log.e("[DataCoordinator]", "Error reading preferences.", exception)
                // Empty preferences map to a UserPreferences with three empty strings.
                emit(emptyPreferences()) // Send empty data instead of crashing.
            } else {
                throw exception // If other error, rethrow it.
            }
        }
        .map { preferences -> mapUserPreferences(preferences) }
        .distinctUntilChanged()
    } ?: emptyFlow()
}

/**
 * Helper function to map Preferences object to a UserPreferences data class.
 */
private fun mapUserPreferences(preferences: Preferences): UserPreferences {
    // Missing keys become empty strings here, not the default values the single getters use.
    val serialNumber = preferences[PreferencesKeys.SERIAL_NUMBER] ?: ""
    val key = preferences[PreferencesKeys.KEY] ?: ""
    val netty = preferences[PreferencesKeys.NETY] ?: ""
    return UserPreferences(
        serialNumber = serialNumber,
        key = key,
        nety = netty
    )
}
