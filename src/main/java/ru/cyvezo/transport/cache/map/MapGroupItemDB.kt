package ru.cyvezo.transport.cache.map

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A feature group of the map row mid; gid is the row key that features refer to.
 */
@Entity(tableName = "map_group")
data class MapGroupItemDB(
    @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "mid") val mid: Long,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "gid") val gid: Long = 0
)
