/*
 * Describes one payment method; only type is required, the other fields default to null.
 */
package ru.cyvezo.transport.api.models.paymethod

data class PaymethodItem(
    val id: String? = null,
    val type: Int,
    val name: String? = null,
    val expdate: String? = null
)
