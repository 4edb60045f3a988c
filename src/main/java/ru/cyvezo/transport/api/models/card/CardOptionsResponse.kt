/*
 * Response with an integer status and an optional options string, null when omitted.
 */
package ru.cyvezo.transport.api.models.card

data class CardOptionsResponse(
    val status: Int,
    val options: String? = null,
)
