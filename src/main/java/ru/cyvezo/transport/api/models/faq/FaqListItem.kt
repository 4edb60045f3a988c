/*
 * List entry with only id, update text and a map that defaults to 0.
 */
package ru.cyvezo.transport.api.models.faq

data class FaqListItem(
    val id: Int,
    val updated: String,
    val map: Int? = 0
)
