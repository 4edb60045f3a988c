/*
 * Card update entry: integer type, format, mode and status plus a number, with an optional id and
 * optional image bytes.
 */
package ru.cyvezo.transport.api.models.card

data class CardUpdateItem(
    val type: Int,
    val format: Int,
    val mode: Int,
    val status: Int,
    val number: String,
    val id: Int? = null,
    val image: ByteArray? = null
)
