package ru.cyvezo.transport.api.models.news

/**
 * The list defaults to null, so reading it needs a null check.
 */
data class NewsListResponse(
    val status: Int,
    val list: List<NewsListItem>? = null
)
