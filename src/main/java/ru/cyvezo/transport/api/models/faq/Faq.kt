/*
 * Immutable question record with id, title, answer, update text and a non-null map number.
 */
package ru.cyvezo.transport.api.models.faq

data class Faq(
    val id: Int,
    val title: String,
    val answer: String,
    val updated: String,
    val map: Int
)
