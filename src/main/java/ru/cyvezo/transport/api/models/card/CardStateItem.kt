/*
 * Holds one card state entry as a number string plus a description.
 */
package ru.cyvezo.transport.api.models.card

data class CardStateItem(
    val number: String,
    val description: String,
)
