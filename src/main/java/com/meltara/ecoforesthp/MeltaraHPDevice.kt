package com.meltara.ecoforesthp

/**
 * The phone that the previews draw on.
 */
const val MeltaraHPDevice = "spec:width=411dp,height=891dp,dpi=420"
