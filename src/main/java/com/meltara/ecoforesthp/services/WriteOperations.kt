/*
 * These are write operation ids, numbered consecutively from 3100 to 3125, and each value fills
 * the idOperacion field of an Operation body.
 */
package com.meltara.ecoforesthp.services

enum class WriteOperations(val value: Int) {
    OPERATIONPROGRAM_KEYB(3100),
    KEYBOARD_ONOFF(3101),
    EN_ACS_USUARIO(3102),
    SET_ACS(3103),
    EN_RECIRCULACION_ACS_USUARIO(3104),
    Prog_Horaria_ACS(3105),
    Prog_Horaria_Recirculacion_ACS(3106),
    EN_CALEFACCION_USUARIO(3107),
    OFFSET_CURVA_Z1(3108),
    OFFSET_CURVA_Z2(3109),
    OFFSET_CURVA_Z3(3110),
    OFFSET_CURVA_Z4(3111),
    OFFSET_CURVA_Z5(3112),
    Prog_Horaria_Calefaccion(3113),
    Prog_Horaria_Inercia_calor(3114),
    EN_REFRIGERACION_USUARIO(3115),
    OFFSET_CURVA_FRIO_Z1(3116),
    OFFSET_CURVA_FRIO_Z2(3117),
    OFFSET_CURVA_FRIO_Z3(3118),
    OFFSET_CURVA_FRIO_Z4(3119),
    OFFSET_CURVA_FRIO_Z5(3120),
    Prog_Horaria_Refrigeracion(3121),
    Prog_Horaria_Inercia_frio(3122),
    /**
     * updatePoolStatus uses this id with the raw status integer as its value.
     */
    EN_PISCINA_USUARIO(3123),
    /**
     * updatePoolTargetTemperature uses this id with a four-digit hex value in tenths.
     */
    TEMP_IMP_PISCINA(3124),
    Prog_Horaria_Piscina(3125)
}
