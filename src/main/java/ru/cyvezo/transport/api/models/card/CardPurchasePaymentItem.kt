/*
 * Holds integer type, amount and remember values as required fields, while id, campaign and
 * referrer are optional strings that default to null.
 */
package ru.cyvezo.transport.api.models.card

data class CardPurchasePaymentItem(
    val type: Int,
    val amount: Int,
    val remember: Int,
    val id: String? = null,
    val campaign: String? = null,
    val referrer: String? = null
)
