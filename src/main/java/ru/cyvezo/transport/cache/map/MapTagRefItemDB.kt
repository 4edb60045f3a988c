package ru.cyvezo.transport.cache.map

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Links a tag row (tid) to a feature row (fid); rid is the row key.
 */
@Entity(tableName = "map_tag_ref")
data class MapTagRefItemDB(
    @ColumnInfo(name = "tid") val tid: Long,
    @ColumnInfo(name = "fid") val fid: Long,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "rid") val rid: Long = 0
)
