package ru.cyvezo.transport.cache.map

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A region (city) of the map list in one language. batch is the region's group; rid is the row
 * key, 0 lets Room assign it.
 */
@Entity(tableName = "region")
data class RegionItemDB(
    @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "batch") val batch: Int,
    @ColumnInfo(name = "language") val language: String,
    @ColumnInfo(name = "weight") val weight: Int,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "rid") val rid: Long = 0
)
