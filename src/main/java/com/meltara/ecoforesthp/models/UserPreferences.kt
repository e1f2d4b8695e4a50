/*
 * Immutable holder for a serial number, a key and a nety string.
 */
package com.meltara.ecoforesthp.models

data class UserPreferences(
    val serialNumber: String,
    val key: String,
    val nety: String
)
