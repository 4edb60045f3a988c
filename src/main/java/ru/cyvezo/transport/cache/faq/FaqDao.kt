/*
 * Room DAO for the cached FAQ table, with every query scoped by language and region and matching
 * both the given map and map 0. Reads come back sorted by ascending weight. removeAllNotActualFaqs
 * syncs the cache with a remote list in one transaction: it deletes ids the remote list lacks,
 * then deletes each row whose stored timestamp differs from the remote one.
 */
package ru.cyvezo.transport.cache.faq

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import app.analytics2.DateFormats
import ru.cyvezo.transport.api.models.faq.FaqListItem
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

@Dao
abstract class FaqDao {

    /**
     * Clears both the map-specific rows and the map 0 rows for the language and region.
     */
    @Query("DELETE FROM faq WHERE region = :regionId AND language = :language AND map IN (0,:mapId)")
    abstract suspend fun removeAllFaqs(language: String, mapId: Int, regionId: Int)

    @Insert
    abstract suspend fun insertFaq(FaqItemDB: FaqItemDB)

    @Insert
    abstract suspend fun insertFaqs(items: List<FaqItemDB>)

    @Query("SELECT * FROM faq WHERE id = :id AND region = :regionId AND language = :language AND map IN (0,:mapId) ORDER BY weight ASC")
    abstract suspend fun getFaq(id: Int, language: String, mapId: Int, regionId: Int): List<FaqItemDB>

    @Query("SELECT * FROM faq WHERE region = :regionId AND language = :language AND map IN (0,:mapId) ORDER BY weight ASC")
    abstract suspend fun getAllFaqs(language: String, mapId: Int, regionId: Int): List<FaqItemDB>

    @Query("SELECT id FROM faq WHERE region = :regionId AND language = :language AND map IN (0,:mapId) ORDER BY weight ASC")
    abstract suspend fun getAllFaqIds(language: String, mapId: Int, regionId: Int): List<Int>

    @Query("DELETE FROM faq WHERE region = :regionId AND language = :language AND map IN (0,:mapId) AND id NOT IN (:ids)")
    abstract suspend fun removeAbsentFaqs(language: String, mapId: Int, regionId: Int, ids: List<Int>)

    @Query("DELETE FROM faq WHERE id = :id AND region = :regionId AND language = :language AND map IN (0,:mapId) AND updated != :updated")
    abstract suspend fun removeNotActualFaq(id: Int,  regionId: Int, mapId: Int, language: String, updated: Long)

    /**
     * Matches on id only, so it sets that id's weight in every language, region and map; the
     * weight check skips rows already at that value.
     */
    @Query("UPDATE faq SET weight = :weight WHERE id = :id AND weight != :weight")
    abstract suspend fun updateFaqWeight(id: Int, weight: Int)

    @Transaction
    open suspend fun removeAllNotActualFaqs(remoteFaqs: List<FaqListItem>, mapId: Int, regionId: Int, language: String) {
        val allRemoteFaqIds: List<Int> = remoteFaqs.map { remoteFaq ->
            remoteFaq.id
        }
        // Example: remote ids [3, 5] against cached ids 3, 5 and 7 deletes only 7.
        removeAbsentFaqs(language, mapId, regionId, allRemoteFaqIds)
        remoteFaqs.forEach { remoteFaq ->
            val formatter = SimpleDateFormat(DateFormats.datePattern())
            var unix_date = -1L
            val id =   remoteFaq.id
            try {
                val date: Date = formatter.parse(remoteFaq.updated)
                unix_date = date.time
            } catch (e: ParseException) {
                // an unparseable date stays -1
            }
            // Compares against Date.time in milliseconds; a failed parse passes -1, which removes
            // every cached copy of that id not stored with -1.
            removeNotActualFaq(id, regionId, mapId, language, unix_date)
        }
    }
}
