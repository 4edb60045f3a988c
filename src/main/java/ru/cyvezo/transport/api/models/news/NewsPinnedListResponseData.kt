/*
 * Holds a list of pinned news items that cannot be null, unlike NewsPinnedListResponse.
 */
package ru.cyvezo.transport.api.models.news

data class NewsPinnedListResponseData(
    val newsPinnedList: List<NewsPinnedListItem>
)
