package ru.cyvezo.transport.api.models.news

/**
 * Элемент новости-тизера
 */
data class NewsTeaserItem(
    val description: String,
    val picture: String?
)
