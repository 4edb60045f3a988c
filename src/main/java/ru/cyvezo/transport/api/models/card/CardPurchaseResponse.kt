/*
 * Holds an integer status and an optional operation string that defaults to null.
 */
package ru.cyvezo.transport.api.models.card

data class CardPurchaseResponse(
    val status: Int,
    val operation: String? = null
)
