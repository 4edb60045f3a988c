/*
 * Holds a response with an integer status and a card string that may be null.
 */
package ru.cyvezo.transport.api.models.card

data class CardIssueResponse(
    val status: Int,
    val card: String? = null
)
