/*
 * Wraps exactly one non-null OperationItem under the operation property.
 */
package ru.cyvezo.transport.api.models.operation

data class OperationResponseData(
    val operation: OperationItem
)
