/*
 * Holds the news list columns (id, title, created time, pinned and read flags, category) read
 * without the description or region fields.
 */
package ru.cyvezo.transport.cache.news

import androidx.room.ColumnInfo

data class NewsListItemDB(
	@ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "title") val title: String,
	@ColumnInfo(name = "created") val created: Long,
	@ColumnInfo(name = "pinned") val pinned: Boolean,
	@ColumnInfo(name = "read") val read: Boolean,
	@ColumnInfo(name = "category") val category: String
)
