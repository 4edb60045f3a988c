/*
 * Color entry with id, default and updated strings, plus optional artwork and preview.
 */
package ru.cyvezo.transport.virtualcard

data class CardColor(
    val id: Int,
    val default: String,
    val artwork: String? = null,
    val preview: String? = null,
    val updated: String
)
