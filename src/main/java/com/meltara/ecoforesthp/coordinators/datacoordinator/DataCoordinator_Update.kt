/*
 * Each helper passes its value to a storage setter in an unawaited GlobalScope coroutine; serial
 * number, key and nety also set the in-memory field first.
 */
package com.meltara.ecoforesthp.coordinators.datacoordinator

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun DataCoordinator.updateSerialNumber(value: String) {
    // Set before launching, so reads right after this call see the new value before the write
    // ends.
    this.serialNumber = value
    GlobalScope.launch {
        setSerialNumber(value)
    }
}

fun DataCoordinator.updateKey(value: String) {
    this.key = value
    GlobalScope.launch {
        setKey(value)
    }
}

fun DataCoordinator.updateNety(value: String) {
    this.nety = value
    GlobalScope.launch {
        setNety(value)
    }
}

fun DataCoordinator.updateZoneName(zoneId: Int, zoneName: String) {
    GlobalScope.launch {
        setZoneName(zoneId, zoneName)
    }
}

fun DataCoordinator.updatePowerPrice(price: Double) {
    GlobalScope.launch {
        setPowerPrice(price)
    }
}
