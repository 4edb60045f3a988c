/*
 * Response with an integer status and an optional list that is held as one string.
 */
package ru.cyvezo.transport.api.models.card

data class CardProfileListResponse(
    val status: Int,
    val list: String? = null,
)
