/*
 * Caches banners in the Room table banner, scoped by language, region and map, where rows stored
 * under map 0 match every map. Reads return rows by ascending weight, and inserts replace on
 * conflict. removeAllNotActualBanners takes the server's banner list, first deleting cached ids
 * absent from it, then deleting each listed banner whose stored updated value differs from the
 * server's parsed date.
 */
package ru.cyvezo.transport.cache.banner

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.analytics2.DateFormats
import ru.cyvezo.transport.api.models.banner.BannerListItem
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat

@Dao
abstract class BannerDao {

    /**
     * With map IN (0,:map), a query for map 3 returns rows stored under map 3 and under map 0.
     */
    @Query("SELECT * FROM banner WHERE region = :region AND language = :language AND map IN (0,:map) ORDER BY weight ASC")
    abstract suspend fun getAllBanners(language: String, map: Int, region: Int): List<BannerItemDB>

    @Query("SELECT id FROM banner WHERE region = :region AND language = :language AND map IN (0,:map) ORDER BY weight ASC")
    abstract suspend fun getAllBannerIds(language: String, map: Int, region: Int): List<Int>

    @Query("DELETE FROM banner WHERE region = :region AND language = :language AND map IN (0,:map)")
    abstract suspend fun removeAllBanners(language: String, map: Int, region: Int)

    @Query("DELETE FROM banner WHERE region = :region AND language = :language AND map IN (0,:map) AND id NOT IN (:ids)")
    abstract suspend fun removeAbsentBanners(language: String, map: Int, region: Int, ids: List<Int>)

    /**
     * The weight check skips the write when the stored value already equals the new one.
     */
    @Query("UPDATE banner SET weight = :weight WHERE id = :id AND weight != :weight")
    abstract suspend fun updateBannerWeight(id: Int, weight: Int)

    @Query("DELETE FROM banner WHERE id = :id AND region = :region AND language = :language AND map IN (0,:map) AND updated != :updated")
    abstract suspend fun removeNotActualBanner(id: Int, region: Int, map: Int, language: String, updated: Long)

    /**
     * REPLACE resolves conflicts on the primary key bid, not on id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertBanner(cardProfileItem: BannerItemDB)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertBanners(banners: List<BannerItemDB>)

    @Transaction
    open suspend fun removeAllNotActualBanners(
            banners: List<BannerListItem>,
            map: Int,
            region: Int,
            language: String
    ) {
        removeAbsentBanners(language, map, region, banners.map { it.id })
        banners.forEach { banner ->
            // an unparsable date becomes -1
            val format: DateFormat = SimpleDateFormat(DateFormats.jsonDatePattern())
            val updated = try {
                format.parse(banner.updated).time
            } catch (e: ParseException) {
                -1L
            }
            removeNotActualBanner(banner.id, region, map, language, updated)
        }
    }
}
