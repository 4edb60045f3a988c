/*
 * Pairs an integer status with an optional list of strings, null by default.
 */
package ru.cyvezo.transport.api.models.operation

data class OperationsListResponse(
    val status: Int,
    val list: List<String>? = null
)
