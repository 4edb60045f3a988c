/*
 * Holds an integer sector, a number string and a description, all required and non-null.
 */
package ru.cyvezo.transport.api.models.card

data class CardState(
    val sector: Int,
    val number: String,
    val description: String
)
