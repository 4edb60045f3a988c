/*
 * Pairs an integer sector with its name, both required and non-null.
 */
package ru.cyvezo.transport.api.models.card

data class CardSectorItem(
    val sector: Int,
    val name: String
)
