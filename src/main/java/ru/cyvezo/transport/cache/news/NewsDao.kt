package ru.cyvezo.transport.cache.news

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.analytics2.DateFormats
import java.text.ParseException
import java.text.SimpleDateFormat
import ru.cyvezo.transport.api.models.news.NewsListItem
import ru.cyvezo.transport.api.models.news.NewsPinnedListItem

/**
 * Most queries scope rows by region, language and map, where map also matches rows stored for map
 * 0 (news for every map). List queries order by descending id.
 */
@Dao
abstract class NewsDao {

    /**
     * A row that conflicts on a key replaces the stored one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertNews(newsItem: NewsItemDB)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertNews(newsList: List<NewsItemDB>)

    @Query("DELETE FROM news WHERE id = :id AND region = :region AND language = :language AND map IN (0,:map)")
    abstract suspend fun removeNews(id: Int, language: String, map: Int, region: Int)

    @Query("DELETE FROM news WHERE region = :region AND language = :language AND map IN (0,:map)")
    abstract suspend fun removeAllNews(language: String, map: Int, region: Int)

    @Query("DELETE FROM news")
    abstract suspend fun removeAllNews()

    /**
     * Deletes the stored copy of this news when its updated time differs from the given one.
     */
    @Query(
        "DELETE FROM news WHERE id = :id AND region = :region AND language = :language AND map IN (0,:map) " +
                " AND updated != :updated"
    )
    abstract suspend fun removeNotActualNews(
        id: Int,
        region: Int,
        map: Int,
        language: String,
        updated: Long
    )

    /**
     * Projects only the columns of NewsListItemDB. Pages go backwards from the id given as from.
     */
    @Query(
        "SELECT id, title, created, pinned, read, category FROM news " +
                "WHERE region = :region AND language = :language AND map IN (0,:map) AND id < :from " +
                "ORDER BY id DESC LIMIT :storeSize"
    )
    abstract suspend fun getNewsTitles(
        from: Int,
        storeSize: Int,
        language: String,
        map: Int,
        region: Int
    ): List<NewsListItemDB>

    /**
     * Returns the newest storeSize rows in the same order as the paged query.
     */
    @Query(
        "SELECT id, title, created, pinned, read, category FROM news " +
                "WHERE region = :region AND language = :language AND map IN (0,:map) " +
                "ORDER BY id DESC LIMIT :storeSize"
    )
    abstract suspend fun getNewsTitles(
        storeSize: Int,
        language: String,
        map: Int,
        region: Int
    ): List<NewsListItemDB>

    @Query(
        "SELECT * FROM news " +
                "WHERE region = :region AND language = :language AND map IN (0,:map) AND id < :from " +
                "ORDER BY id DESC LIMIT :newsStoreSize"
    )
    abstract suspend fun getAllNews(
        from: Int,
        newsStoreSize: Int,
        language: String,
        map: Int,
        region: Int
    ): List<NewsItemDB>

    @Query(
        "SELECT * FROM news " +
                "WHERE region = :region AND language = :language AND map IN (0,:map) " +
                "ORDER BY id DESC LIMIT :newsStoreSize"
    )
    abstract suspend fun getAllNews(
        newsStoreSize: Int,
        language: String,
        map: Int,
        region: Int
    ): List<NewsItemDB>

    @Query(
        "SELECT id, title, created, pinned, read, category FROM news " +
                "WHERE region = :region AND language = :language AND map IN (0,:map) AND pinned = 1 " +
                "ORDER BY id DESC"
    )
    abstract suspend fun getPinnedNewsTitles(
        language: String,
        map: Int,
        region: Int
    ): List<NewsListItemDB>

    @Query(
        "SELECT * FROM news " +
                "WHERE region = :region AND language = :language AND map IN (0,:map) AND pinned = 1 " +
                "ORDER BY id DESC"
    )
    abstract suspend fun getPinnedNews(language: String, map: Int, region: Int): List<NewsItemDB>

    @Query("SELECT * FROM news WHERE region = :region AND map IN (0,:map) AND pinned = 1 ORDER BY id DESC")
    abstract suspend fun getPinnedNews(map: Int, region: Int): List<NewsItemDB>

    /**
     * pinned = 0 leaves out pinned rows, so paging here counts only unpinned ones.
     */
    @Query(
        "SELECT * FROM news " +
                "WHERE region = :region AND language = :language AND map IN (0,:map) AND id < :from AND pinned = 0 " +
                "ORDER BY id DESC LIMIT :storeSize"
    )
    abstract suspend fun getNotPinnedNews(
        from: Int,
        storeSize: Int,
        language: String,
        map: Int,
        region: Int
    ): List<NewsItemDB>

    @Query(
        "SELECT * FROM news " +
                "WHERE region = :region AND language = :language AND map IN (0,:map) AND pinned = 0 " +
                "ORDER BY id DESC LIMIT :storeSize"
    )
    abstract suspend fun getNotPinnedNews(
        storeSize: Int,
        language: String,
        map: Int,
        region: Int
    ): List<NewsItemDB>

    /**
     * The created time of one news id in this scope, newest stored copy first.
     */
    @Query("SELECT created FROM news WHERE id = :id AND region = :region AND language = :language AND map IN (0,:map) ORDER BY nid DESC")
    abstract suspend fun getNewsCreated(id: Int, language: String, map: Int, region: Int): List<Long>

    @Query("SELECT * FROM news WHERE id = :newsId AND region = :region AND language = :language AND map IN (0,:map) ORDER BY id DESC")
    abstract suspend fun getNews(newsId: Int, language: String, map: Int, region: Int): List<NewsItemDB>

    /**
     * Not filtered by language, so pinned ids of every language for this region and map are
     * returned.
     */
    @Query("SELECT id FROM news WHERE region = :region AND map IN (0,:map) AND pinned = 1 ORDER BY id DESC")
    abstract suspend fun getPinnedNewsIds(map: Int, region: Int): List<Int>

    @Query("SELECT id FROM news WHERE region = :region AND language = :language AND map IN (0,:map) AND pinned = 1 ORDER BY id DESC")
    abstract suspend fun getPinnedNewsIds(language: String, map: Int, region: Int): List<Int>

    @Query("SELECT id FROM news WHERE region = :region AND language = :language AND map IN (0,:map) AND read = 0 ORDER BY id DESC")
    abstract suspend fun getUnreadNewsIds(language: String, map: Int, region: Int): List<Int>

    @Query("SELECT * FROM news WHERE id = :newsId AND region = :region AND map IN (0,:map) ORDER BY id DESC")
    abstract suspend fun getNews(
        newsId: Int,
        map: Int,
        region: Int
    ): List<NewsItemDB>

    /**
     * The ids list is bound into NOT IN, and both time bounds are inclusive.
     */
    @Query(
        "DELETE FROM news WHERE region = :region AND language = :language AND map IN (0,:map) " +
                "AND created >= :minCreated AND created <= :maxCreated AND id NOT IN (:ids)"
    )
    abstract suspend fun removeAbsentNews(
        language: String,
        map: Int,
        region: Int,
        ids: List<Int>,
        minCreated: Long,
        maxCreated: Long
    )

    // Deletes the rows older than the given news, both by id and by creation time
    @Query(
        "DELETE FROM news WHERE region = :region AND language = :language AND map IN (0,:map) " +
                "AND id < :id AND created < :created"
    )
    abstract suspend fun removeNewsOlderWhen(
        id: Int,
        language: String,
        map: Int,
        region: Int,
        created: Long
    )

    /**
     * The read flags stored for one news id, across all regions, languages and maps.
     */
    @Query("SELECT read FROM news WHERE id = :newsId ORDER BY nid ASC")
    abstract suspend fun getNewsReadStatus(newsId: Int): List<Boolean>

    /**
     * Matches on id alone, so every row with this id gets the flag regardless of region, language
     * or map.
     */
    @Query("UPDATE news SET read = :read WHERE id = :id")
    abstract suspend fun setReadForNews(id: Int, read: Boolean)

    @Query("SELECT id FROM news WHERE region = :region AND language = :language AND map IN (0,:map) ORDER BY id ASC")
    abstract suspend fun getAllNewsIds(language: String, map: Int, region: Int): List<Int>

    @Query("UPDATE news SET pinned = :pinned WHERE id = :id AND region = :region AND language = :language AND map IN (0,:map)")
    abstract suspend fun setPinnedForNews(id: Int, pinned: Boolean, language: String, map: Int, region: Int)

    // Drops outdated copies, then removes cached items missing from the fresh list within its creation-time range
    open suspend fun removeAllNotActualNews(upList: List<NewsListItem>, map: Int, region: Int, language: String, isCacheFull: Boolean = false) {
        // Deletes the cached copy whose updated time differs from the item's. An unparseable
        // updated time becomes -1.
        upList.forEach { removeNotActualNews(it.id, region, map, language, SimpleDateFormat(DateFormats.datePattern()).let { df ->
            return@let try { df.parse(it.updated)!!.time } catch (e: ParseException) { -1L }
        }) }
        // With an empty fresh list there are no bounds and no ids, so no absent-item deletion
        // runs.
        if (upList.isEmpty()) return
        // Upper is the newest creation time in the fresh list. The fold starts at 0, so a list
        // whose dates all fail to parse (each -1) leaves it at 0. For example, times 100, 300 and
        // 200 give 300.
        val upper = upList.fold(0L) { prev, it ->
            val time = SimpleDateFormat(DateFormats.datePattern()).let { df -> return@let try { df.parse(it.created)!!.time } catch (e: ParseException) { -1L } }
            return@fold if (time > prev) time else prev
        }
        // Lower is the oldest creation time, and prev == 0 treats the seed as unset. Times 300,
        // 100 and 200 give 100. One unparseable date gives -1, which stretches the range down past
        // every non-negative time.
        val lower = upList.fold(0L) { prev, it ->
            val time = SimpleDateFormat(DateFormats.datePattern()).let { df -> return@let try { df.parse(it.created)!!.time } catch (e: ParseException) { -1L } }
            return@fold if (time < prev || prev == 0L) time else prev
        }
        // Deletes cached rows of this language, map and region whose ids are not in the fresh list
        // and whose created lies in [lower, upper], both ends inclusive. When isCacheFull is set,
        // the upper end is lifted, so older-than-lower rows survive and everything else missing is
        // dropped.
        removeAbsentNews(language, map, region, upList.map { it.id }, lower, if (isCacheFull) Long.MAX_VALUE else upper)
    }

    open suspend fun removeAllNotActualPinnedNews(upList: List<NewsPinnedListItem>, region: Int, map: Int, language: String) {
        upList.forEach { removeNotActualNews(it.id, region, map, language, SimpleDateFormat(DateFormats.datePattern()).let { df ->
            return@let try { df.parse(it.updated)!!.time } catch (e: ParseException) { -1L }
        }) }
    }

    /**
     * Only flags whose state changes are written. Ids that have no cached row match nothing in the
     * update, so they are ignored.
     */
    open suspend fun updatePinnedNewsFlags(newPinnedList: List<NewsPinnedListItem>, map: Int, region: Int, language: String) {
        val oldPinsIds = getPinnedNewsIds(language, map, region)
        val newPinsIds = newPinnedList.map { it.id }
        newPinsIds.forEach { if (!oldPinsIds.contains(it)) setPinnedForNews(it, true, language, map, region) }
        oldPinsIds.forEach { if (!newPinsIds.contains(it)) setPinnedForNews(it, false, language, map, region) }
    }

    open suspend fun removeOutdatedNews(storeSize: Int, language: String, map: Int, region: Int) {
        val existedNews = getAllNewsIds(language, map, region)
        if (existedNews.isEmpty()) return
        else if (storeSize == 0) return removeAllNews(language, map, region)
        // Ids come ascending, so the oldest news to keep sits storeSize places from the end. With
        // 25 rows and a limit of 20 it is the 6th id; nothing is trimmed when there are no more
        // rows than the limit.
        if (existedNews.size <= storeSize) return
        val edgeId = existedNews[existedNews.size - storeSize]
        val last = getNewsCreated(edgeId, language, map, region)
        if (last.isEmpty()) return
        // Deletes the rows older than that news both by id and by creation time.
        removeNewsOlderWhen(edgeId, language, map, region, last.first())
    }
    
    /**
     * Issues one update per pinned id, and returns early when none are pinned.
     */
    open suspend fun clearAllPinnedFlag(language: String, map: Int, region: Int) {
        val pinnedIds = getPinnedNewsIds(language, map, region)
        if (pinnedIds.isEmpty()) return
        pinnedIds.forEach { setPinnedForNews(it, false, language, map, region) }
    }
}
