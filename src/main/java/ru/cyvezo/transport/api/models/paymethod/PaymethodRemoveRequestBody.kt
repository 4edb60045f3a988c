/*
 * Carries a non-null integer type and a non-null string id together.
 */
package ru.cyvezo.transport.api.models.paymethod

data class PaymethodRemoveRequestBody(
    val type: Int,
    val id: String
)
