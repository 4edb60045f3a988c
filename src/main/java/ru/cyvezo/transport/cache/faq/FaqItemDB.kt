/*
 * Room entity for one cached FAQ entry in the faq table, which FaqDao reads and prunes.
 */
package ru.cyvezo.transport.cache.faq

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The generated fid is the key, so one id can appear in several rows for different languages,
 * regions or maps.
 */
@Entity(tableName = "faq")
data class FaqItemDB(@ColumnInfo(name="id") val id: Int,
                     @ColumnInfo(name="title") val title: String,
                     @ColumnInfo(name="answer") val answer: String,
                     @ColumnInfo(name="language") val language: String,
                     @ColumnInfo(name="updated") val updated: Long,
                     @ColumnInfo(name="map") val map: Int,
                     @ColumnInfo(name="region") val region: Int,
                     @ColumnInfo(name="weight") val weight: Int,
                     @PrimaryKey(autoGenerate = true) val fid: Long = 0)
