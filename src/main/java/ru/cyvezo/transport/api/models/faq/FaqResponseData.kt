/*
 * Wrapper around one question that, unlike the response's question, cannot be null.
 */
package ru.cyvezo.transport.api.models.faq

data class FaqResponseData(
    val question: FaqItem
)
