/*
 * Holds app-wide constants, currently one Double fixed at 0.1.
 */
package com.meltara.ecoforesthp.constants

object Constants {
    const val tGanancia: Double = 0.1
}
