/*
 * Lists the three display states a service button can take.
 */
package com.meltara.ecoforesthp.uistate

enum class EcoButtonStatus {
    INACTIVE,
    STANDBY,
    ACTIVE
}
