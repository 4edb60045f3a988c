/*
 * Status code paired with a list of entries that stays null unless one is supplied.
 */
package ru.cyvezo.transport.api.models.faq

data class FaqListResponse(
    val status: Int,
    val list: List<FaqListItem>? = null
)
