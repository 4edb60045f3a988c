/*
 * Groups card, operation and payment as three required, non-null strings.
 */
package ru.cyvezo.transport.api.models.card

data class CardPurchaseRequestBody(
    val card: String,
    val operation: String,
    val payment: String
)
