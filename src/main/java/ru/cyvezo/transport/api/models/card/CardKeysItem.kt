/*
 * Holds a key as a string, with a sector number that defaults to null.
 */
package ru.cyvezo.transport.api.models.card

data class CardKeysItem(
    val key: String,
    val sector: Int? = null
)
