/*
 * Response with an integer status and an optional list of strings, null when absent.
 */
package ru.cyvezo.transport.api.models.card

data class CardListResponse(
    val status: Int,
    val list: List<String>? = null,
)
