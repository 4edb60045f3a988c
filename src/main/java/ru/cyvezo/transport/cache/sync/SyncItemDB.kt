package ru.cyvezo.transport.cache.sync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by the number string, so the table holds at most one row per number.
 */
@Entity(tableName = "sync")
data class SyncItemDB(
    @PrimaryKey @ColumnInfo(name = "number") val number: String,
    @ColumnInfo(name = "sector") val sector: Int,
    @ColumnInfo(name = "time") val time: Long,
    @ColumnInfo(name = "region") val region: Int,
    @ColumnInfo(name = "sid") val sid: Long = 0,
)
