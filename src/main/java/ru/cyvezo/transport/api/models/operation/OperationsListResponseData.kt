/*
 * Wraps a list of OperationItem records under the operations property.
 */
package ru.cyvezo.transport.api.models.operation

data class OperationsListResponseData(
    val operations: List<OperationItem>
)
