/*
 * Names the three day groupings that each schedule keeps program lists for.
 */
package com.meltara.ecoforesthp.models

enum class ProgramState {
    DAILY, WEEKLY, WEEKEND
}
