/*
 * Lists the four services that getFirstActiveService can return.
 */
package com.meltara.ecoforesthp.models

enum class EcoButtonService {
    HSW, HEATING, COOLING, POOL
}
