/*
 * Pairs an integer status with an operation string that stays null unless supplied.
 */
package ru.cyvezo.transport.api.models.operation

data class OperationResponse(
    val status: Int,
    val operation: String? = null
)
