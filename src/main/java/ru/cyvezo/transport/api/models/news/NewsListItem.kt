package ru.cyvezo.transport.api.models.news

/**
 * One entry of the news list; created and updated stay unparsed server date strings.
 */
data class NewsListItem(
    val id: Int,
    val title: String,
    val created: String,
    val updated: String,
    val map: Int? = 0,
    val category: String? = null
)
