package ru.cyvezo.transport.api.models.news

/**
 * Unlike NewsListResponse, this list is non-null and named newsList.
 */
data class NewsListResponseData(
    val newsList: List<NewsListItem>
)
