package ru.cyvezo.transport.cache.sync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * sid is the only key, generated when left 0, so a number may have several rows (one per sync).
 */
@Entity(tableName = "sync")
data class SyncItemDB(
    @ColumnInfo(name = "number") val number: String,
    @ColumnInfo(name = "sector") val sector: Int,
    @ColumnInfo(name = "time") val time: Long,
    @ColumnInfo(name = "region") val region: Int,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "sid") val sid: Long = 0,
)
