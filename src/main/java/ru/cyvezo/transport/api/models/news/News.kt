package ru.cyvezo.transport.api.models.news

/**
 * A news item as the app shows it, with its local pinned and read marks.
 */
data class News(
    val id: Int,
    val title: String,
    val description: String,
    val created: String,
    val updated: String,
    val pinned: Boolean,
    val read: Boolean,
    val map: Int,
    val category: String
)
