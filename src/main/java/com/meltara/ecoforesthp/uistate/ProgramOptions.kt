/*
 * Maps integer codes to program modes.
 */
package com.meltara.ecoforesthp.uistate

enum class ProgramOptions(val value: Int) {
    WINTER(0),
    SUMMER(1),
    AUTO(2),
    MIXED(3);

    companion object {
        /**
         * Any unmatched code, such as 7, yields WINTER.
         */
        fun fromInt(value: Int) = entries.find { it.value == value } ?: WINTER
    }
}
