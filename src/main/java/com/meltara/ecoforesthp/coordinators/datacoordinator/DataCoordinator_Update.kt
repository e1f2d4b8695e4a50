package com.meltara.ecoforesthp.coordinators.datacoordinator

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The in-memory value changes at once. The write to storage finishes later, after this returns.
 */
fun DataCoordinator.updateSerialNumber(value: String) {
    this.serialNumber = value
    GlobalScope.launch {
        setSerialNumber(this@updateSerialNumber, value)
    }
}

fun DataCoordinator.updateKey(value: String) {
    this.key = value
    GlobalScope.launch {
        setKey(this@updateKey, value)
    }
}

fun DataCoordinator.updateNety(value: String) {
    this.nety = value
    GlobalScope.launch {
        setNety(this@updateNety, value)
    }
}

/**
 * Only persisted. No in-memory copy is kept here.
 */
fun DataCoordinator.updateZoneName(zoneId: Int, zoneName: String) {
    GlobalScope.launch {
        setZoneName(this@updateZoneName, zoneId, zoneName)
    }
}

fun DataCoordinator.updatePowerPrice(price: Double) {
    GlobalScope.launch {
        setPowerPrice(this@updatePowerPrice, price)
    }
}
