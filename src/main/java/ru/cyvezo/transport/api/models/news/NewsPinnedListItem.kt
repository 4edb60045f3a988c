package ru.cyvezo.transport.api.models.news

/**
 * Элемент закрепленной новости
 */
data class NewsPinnedListItem(
    val id: Int,
    val updated: String,
    val map: Int? = 0
)
