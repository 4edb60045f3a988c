package ru.cyvezo.transport.cache.map

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A service point of the map row mid; tid is the row key that tag-feature refs use.
 */
@Entity(tableName = "map_tag")
data class MapTagItemDB(
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "address") val address: String,
    @ColumnInfo(name = "description") val description: String,
    @ColumnInfo(name = "lat") val lat: Double,
    @ColumnInfo(name = "lng") val lng: Double,
    @ColumnInfo(name = "status") val status: Boolean,
    @ColumnInfo(name = "mid") val mid: Long,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "tid") val tid: Long = 0
)
