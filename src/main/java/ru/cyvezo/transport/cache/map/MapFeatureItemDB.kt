package ru.cyvezo.transport.cache.map

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A feature (filterable service kind) of the group row gid; groupId is the server group id.
 */
@Entity(tableName = "map_feature")
data class MapFeatureItemDB(
    @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "filter") val filter: Boolean,
    @ColumnInfo(name = "display") val display: Boolean,
    @ColumnInfo(name = "groupId") val groupId: Int,
    @ColumnInfo(name = "gid") val gid: Long,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "fid") val fid: Long = 0
)
