package ru.cyvezo.transport.api.models.news

/**
 * A full news item as the server sends it; dates stay unparsed strings.
 */
data class NewsItem(
    val title: String,
    val description: String,
    val created: String,
    val updated: String,
    val map: Int? = 0,
    val category: String? = null
)
