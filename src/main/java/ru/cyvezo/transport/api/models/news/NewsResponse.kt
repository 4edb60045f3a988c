/*
 * Pairs an integer status with a nullable news item, which defaults to null.
 */
package ru.cyvezo.transport.api.models.news

data class NewsResponse(
    val status : Int,
    val news : NewsItem? = null
)
