/*
 * Holds one news item that cannot be null, unlike NewsResponse's field.
 */
package ru.cyvezo.transport.api.models.news

data class NewsResponseData(
    val news: NewsItem
)
