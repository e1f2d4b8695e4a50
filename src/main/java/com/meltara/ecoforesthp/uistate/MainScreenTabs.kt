/*
 * Names the main screen tabs with integer codes.
 */
package com.meltara.ecoforesthp.uistate

/**
 * value has no val, so it is only a constructor argument and cannot be read back.
 */
enum class MainScreenTabs(value: Int) {
    HOME(0),
    PROGRAM(1),
    SHW(2),
    HEATING(3),
    POOL(4),
    COOLING(5),
    PERFORMANCE(5),
    SETTINGS(7),
    RECIRCULATE(8)
}
