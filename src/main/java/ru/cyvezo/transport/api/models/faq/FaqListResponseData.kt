/*
 * Wrapper around a list of entries that, unlike the response's list, cannot be null.
 */
package ru.cyvezo.transport.api.models.faq

data class FaqListResponseData(
    val faqList: List<FaqListItem>
)
