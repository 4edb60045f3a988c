package ru.cyvezo.transport.cache.news

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row for the news table. nid is the generated row key (0 on insert means "assign one"), so one
 * news id may be stored once per region, language and map.
 */
@Entity(tableName = "news")
data class NewsItemDB(
    @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "description") val description: String,
    @ColumnInfo(name = "created") val created: Long,
    @ColumnInfo(name = "updated") val updated: Long,
    @ColumnInfo(name = "language") val language: String,
    @ColumnInfo(name = "pinned") val pinned: Boolean,
    @ColumnInfo(name = "read") val read: Boolean,
    @ColumnInfo(name = "map") val map: Int,
    @ColumnInfo(name = "region") val region: Int,
    @ColumnInfo(name = "category") val category: String,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "nid") val nid: Int = 0
)
