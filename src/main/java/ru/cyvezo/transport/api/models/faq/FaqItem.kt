/*
 * Question record without an id, whose map defaults to 0 and may be null.
 */
package ru.cyvezo.transport.api.models.faq

data class FaqItem(
    val title: String,
    val answer: String,
    val updated: String,
    val map: Int? = 0
)
