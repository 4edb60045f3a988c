/*
 * Wraps a list of PaymethodItem records under the paymethods property.
 */
package ru.cyvezo.transport.api.models.paymethod

data class PaymethodsListResponseData(
    val paymethods: List<PaymethodItem>
)
