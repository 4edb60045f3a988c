/*
 * Sector operation result: status and id must be passed but may be null, and the other fields
 * default to null.
 */
package ru.cyvezo.transport.api.models.card

data class SectorOperationInfo(
    val operationStatus: Int?,
    val operationId: Int?,
    val operationType:Int? = null,
    val operationMode: Int? = null,
    val operationFormat: Int? = null
)
