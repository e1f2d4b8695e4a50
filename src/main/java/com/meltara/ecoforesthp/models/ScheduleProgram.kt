/*
 * One named time slot with start hour, end hour and target temperature.
 */
package com.meltara.ecoforesthp.models

data class ScheduleProgram(
    var name: String,
    var hourFrom: Int,
    var hourTo: Int,
    var temperature: Double,
)
