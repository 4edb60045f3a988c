package ru.cyvezo.transport.api.models.news

/**
 * A news title as the news list shows it: created is the already formatted date, pinned and read
 * are the local marks of the stored news row.
 */
data class NewsInfo(
    val id: Int,
    val title: String,
    val created: String,
    val pinned: Boolean,
    var read: Boolean,
    val category: String
)
