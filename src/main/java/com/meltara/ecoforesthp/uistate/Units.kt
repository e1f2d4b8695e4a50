/*
 * Maps integer codes to W, kW and MW, each giving its symbol through toString and a conversion
 * into kilowatts.
 */
package com.meltara.ecoforesthp.uistate

enum class Units(val value: Int) {
    WATTS(10) {
        override fun toString(): String = "W"
        // For example, 1500 W gives 1.5 kW.
        override fun toKw(v: Double): Double = v / 1000.0
    },
    KW(20) {
        override fun toString(): String = "kW"
        override fun toKw(v: Double): Double = v
    },
    MW(30) {
        override fun toString(): String = "MW"
        override fun toKw(v: Double): Double = v * 1000.0
    };

    abstract fun toKw(v: Double): Double

    companion object {
        /**
         * Unmatched codes such as 40 return defaultValue, which is KW unless given.
         */
        fun fromInt(value: Int, defaultValue: Units = KW) = entries.find { it.value == value } ?: defaultValue
    }
}
