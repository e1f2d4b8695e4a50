/*
 * Holds one schedule's state: a date, an on/off flag and, for each program state, a list of
 * programs that the constructor fills with identical defaults.
 */
package com.meltara.ecoforesthp.models

import com.meltara.ecoforesthp.uistate.MainScreenTabs
import java.util.Date

class ScheduleData (
    var option : MainScreenTabs,
    numberOfPrograms: Int = 3,
) {
    var date = Date()
    var status = false
    var programs : HashMap<ProgramState, MutableList<ScheduleProgram>> = hashMapOf(
        ProgramState.DAILY to mutableListOf<ScheduleProgram>(),
        ProgramState.WEEKLY to mutableListOf<ScheduleProgram>(),
        ProgramState.WEEKEND to mutableListOf<ScheduleProgram>(),
    )

    /**
     * With the default count of 3, each of the three lists gets P1, P2 and P3, each covering hours
     * 0 to 24 at 21.0; a count of zero leaves the lists empty.
     */
    init {
        (0..<numberOfPrograms).forEach {
            arrayOf(
                ProgramState.DAILY,
                ProgramState.WEEKLY,
                ProgramState.WEEKEND,
            ).forEach { state ->
                programs[state]?.add(
                    ScheduleProgram(
                        name = "P${it + 1}",
                        hourFrom = 0,
                        hourTo = 24,
                        temperature = 21.0
                    )
                )
            }
        }
    }

    /**
     * The array is new, but its ScheduleProgram objects are shared, so editing one changes the
     * schedule.
     */
    fun programForState(state: ProgramState): Array<out ScheduleProgram> {
        return programs[state]?.toTypedArray().orEmpty()
    }
}
