/*
 * These are read operation ids, and each value becomes the idOperacion field of an Operation body.
 */
package com.meltara.ecoforesthp.services

enum class ReadOperations(val value: Int) {
    HOME(3000),
    DHW(3001),
    HEATING(3002),
    COOLING(3003),
    PERF_DAILY(3004),
    PERF_MONTHLY(3005),
    PERF_YEARLY(3006),
    ENERGY_ACS(3007),
    ENERGY_COOL(3009),
    ENERGY_HISTORY(3013)
}
