package ru.cyvezo.transport.api.models.news

/**
 * Новость-тизер
 */
data class NewsTeaser(
        val newsId: Int,
        val description: String,
        val picture: String?
)
