package ru.cyvezo.transport.cache.news

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row for the NEWS table, one per id. nid has an SQL default too, so rows written without that
 * column read back as 0.
 */
@Entity(tableName = "NEWS")
data class NewsItemDB(
    @PrimaryKey
    @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "desc") val description: String,
    @ColumnInfo(name = "created") val created: Long,
    @ColumnInfo(name = "updated") val updated: Long,
    @ColumnInfo(name = "language") val language: String,
    @ColumnInfo(name = "pinned") val pinned: Boolean,
    @ColumnInfo(name = "read") val read: Boolean,
    @ColumnInfo(name = "map") val map: Int,
    @ColumnInfo(name = "region") val region: Int,
    @ColumnInfo(name = "category") val category: String,
    @ColumnInfo(name = "nid", defaultValue = "0") val nid: Int = 0
)
