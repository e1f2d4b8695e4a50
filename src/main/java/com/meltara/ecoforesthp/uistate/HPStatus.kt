/*
 * Maps integer heat pump status codes to named states.
 */
package com.meltara.ecoforesthp.uistate

enum class HPStatus(val value: Int) {
    ON(1),
    EMERGENCY(2),
    OFF(3);

    companion object {
        fun fromInt(value: Int): HPStatus {
            // Any unmatched code falls back to OFF; for example, 0 or 4 both give OFF.
            return entries.firstOrNull { it.value == value } ?: OFF
        }
    }
}
