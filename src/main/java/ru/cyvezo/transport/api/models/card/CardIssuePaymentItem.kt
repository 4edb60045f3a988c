/*
 * Holds a payment item with an integer type and amount; campaign and referrer default to null.
 */
package ru.cyvezo.transport.api.models.card

data class CardIssuePaymentItem(
    val type: Int,
    val amount: Int,
    val campaign: String? = null,
    val referrer: String? = null
)
