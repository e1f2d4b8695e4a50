/*
 * Operation builds the form-style request body for one operation id and appends an optional value
 * raw after an ampersand. Both constructors produce the same format.
 */
package com.meltara.ecoforesthp.services

class Operation {

    companion object {
        private const val ID_OPERATION: String = "idOperacion"
    }

    private var operationId: Int? = null
    var customBody: String? = null
    var params: Map<String, String> = mutableMapOf()

    constructor(operation: ReadOperations, value: Any? = null) {
        operationId = operation.value
        // A null value gives just "idOperacion=<id>".
        this.customBody = value?.let { "$ID_OPERATION=$operationId&$it" } ?: "$ID_OPERATION=$operationId"
    }

    constructor(operation: WriteOperations, value: Any? = null) {
        operationId = operation.value
        this.customBody = value?.let { "$ID_OPERATION=$operationId&$it" } ?: "$ID_OPERATION=$operationId"
    }
}
