/*
 * Status code paired with a single question that stays null unless one is supplied.
 */
package ru.cyvezo.transport.api.models.faq

data class FaqResponse(
    val status: Int,
    val question: FaqItem? = null
)
