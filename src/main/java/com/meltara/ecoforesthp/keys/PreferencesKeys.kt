/*
 * Holds the DataStore preference keys. Four keys store strings and POWER_PRICES stores a double,
 * so each read and write must use the matching type.
 */
package com.meltara.ecoforesthp.keys

import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object PreferencesKeys {
    val SERIAL_NUMBER = stringPreferencesKey("serial_number")
    val KEY = stringPreferencesKey("key")
    val NETY = stringPreferencesKey("nety")
    val GROUP_NAMES = stringPreferencesKey("group_names")
    val POWER_PRICES = doublePreferencesKey("power_prices")
}
