/*
 * Card entry with a number, plus optional expiry date, status and profile values.
 */
package ru.cyvezo.transport.api.models.card

data class CardListItem(
    val number: String,
    val expdate: String? = null,
    val status: Int? = null,
    val profile: Int? = null,
)
