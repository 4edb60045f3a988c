/*
 * Holds a key as raw bytes with an optional sector; the generated equals and hashCode compare the
 * array by reference, not by content.
 */
package ru.cyvezo.transport.api.models.card

data class CardKey(
    val key: ByteArray,
    val sector: Int? = null
)
