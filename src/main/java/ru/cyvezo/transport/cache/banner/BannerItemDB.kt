/*
 * Defines the Room row for one cached banner: display fields, the language, region and map scope,
 * the updated timestamp compared when pruning, and a sort weight.
 */
package ru.cyvezo.transport.cache.banner

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "banner")
data class BannerItemDB(
        val id: Int,
        val title: String,
        val subtitle: String,
        val picture: String,
        val url: String,
        @ColumnInfo(name = "language") val language: String,
        @ColumnInfo(name = "updated") val updated: Long,
        @ColumnInfo(name = "map") val map: Int,
        @ColumnInfo(name = "region") val region: Int,
        @ColumnInfo(name = "weight") val weight: Int,
        @ColumnInfo(name ="bid") @PrimaryKey(true) val bid: Long = 0
)
