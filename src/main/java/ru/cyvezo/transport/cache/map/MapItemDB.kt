package ru.cyvezo.transport.cache.map

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A map of a region in one language; updated is the server update time in millis. mid is the row
 * key that groups and tags refer to.
 */
@Entity(tableName = "map")
data class MapItemDB(
    @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "language") val language: String,
    @ColumnInfo(name = "updated") val updated: Long,
    @ColumnInfo(name = "region") val region: Int,
    @ColumnInfo(name = "weight") val weight: Int,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "mid") val mid: Long = 0
)
