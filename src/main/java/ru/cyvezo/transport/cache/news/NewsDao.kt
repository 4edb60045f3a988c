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
 * Most queries scope rows by type, owner_id and profile_id. List queries put pinned rows first,
 * then order by descending id.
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

    @Query(
        "DELETE FROM news " +
                "WHERE " +
                "id = :id AND " +
                "type = :type AND  " +
                "owner_id = :ownerId AND " +
                "profile_id = :profileId"
    )
    abstract suspend fun removeNews(id: Int, type: String, ownerId: Int, profileId: Int)

    @Query(
        "DELETE FROM news " +
                "WHERE type = :type AND owner_id = :ownerId AND profile_id = :profileId"
    )
    abstract suspend fun removeAllNews(type: String, ownerId: Int, profileId: Int)

    @Query("DELETE FROM news")
    abstract suspend fun removeAllNews()

    @Query(
        "DELETE FROM news " +
                "WHERE id = :id AND owner_id = :ownerId AND profile_id = :profileId AND " +
                "type = :type AND created = :updated"
    )
    abstract suspend fun removeNotActualNews(
        id: Int,
        ownerId: Int,
        profileId: Int,
        type: String,
        updated: Long
    )

    /**
     * Projects only the columns of NewsListItemDB. The from and size values page through the
     * ordered rows.
     */
    @Query(
        "SELECT id AS id, title AS title, text AS text, " +
                "created AS created, is_pinned AS is_pinned, " +
                "is_read AS is_read, is_important AS is_important " +
                "FROM news " +
                "WHERE type = :type AND owner_id = :ownerId AND profile_id = :profileId " +
                "ORDER BY is_pinned DESC, id DESC " +
                "LIMIT :size " +
                "OFFSET :from"
    )
    abstract suspend fun getNewsTitles(
        ownerId: Int,
        profileId: Int,
        type: String,
        from: Int,
        size: Int
    ): List<NewsListItemDB>

    /**
     * Returns the first keepOfflineCount rows in the same order as the paged query.
     */
    @Query(
        "SELECT id AS id, title AS title, text AS text, " +
                "created AS created, is_pinned AS is_pinned, " +
                "is_read AS is_read, is_important AS is_important " +
                "FROM news " +
                "WHERE type = :type AND owner_id = :ownerId AND profile_id = :profileId " +
                "ORDER BY is_pinned DESC, id DESC " +
                "LIMIT :keepOfflineCount"
    )
    abstract suspend fun getNewsTitles(
        keepOfflineCount: Int,
        type: String,
        ownerId: Int,
        profileId: Int
    ): List<NewsListItemDB>

    @Query(
        "SELECT * FROM news " +
                "WHERE type = :type AND owner_id = :ownerId AND profile_id = :profileId " +
                "ORDER BY is_pinned DESC, id DESC " +
                "LIMIT :size " +
                "OFFSET :from"
    )
    abstract suspend fun getAllNews(
        ownerId: Int,
        profileId: Int,
        type: String,
        from: Int,
        size: Int
    ): List<NewsItemDB>

    @Query(
        "SELECT * FROM news " +
                "WHERE type = :type AND owner_id = :ownerId AND profile_id = :profileId " +
                "ORDER BY is_pinned DESC, id DESC " +
                "LIMIT :keepOfflineCount"
    )
    abstract suspend fun getAllNews(
        keepOfflineCount: Int,
        type: String,
        ownerId: Int,
        profileId: Int
    ): List<NewsItemDB>

    @Query(
        "SELECT id AS id, title AS title, text AS text, " +
                "created AS created, is_pinned AS is_pinned, " +
                "is_read AS is_read, is_important AS is_important " +
                "FROM news " +
                "WHERE type = :type AND is_pinned=1 AND owner_id = :ownerId AND profile_id = :profileId " +
                "ORDER BY id DESC"
    )
    abstract suspend fun getPinnedNewsTitles(
        type: String,
        ownerId: Int,
        profileId: Int
    ): List<NewsListItemDB>

    @Query(
        "SELECT * FROM news " +
                "WHERE type = :type AND is_pinned=1 AND owner_id = :ownerId AND profile_id = :profileId " +
                "ORDER BY id DESC"
    )
    abstract suspend fun getPinnedNews(type: String, ownerId: Int, profileId: Int): List<NewsItemDB>

    @Query(
        "SELECT * FROM news " +
                "WHERE is_pinned=1 AND owner_id = :ownerId AND profile_id = :profileId " +
                "ORDER BY id DESC"
    )
    abstract suspend fun getPinnedNews(ownerId: Int, profileId: Int): List<NewsItemDB>

    /**
     * is_pinned != 1 leaves out pinned rows, so paging here counts only unpinned ones.
     */
    @Query(
        "SELECT * FROM news " +
                "WHERE type = :type AND is_pinned != 1 AND owner_id = :ownerId AND profile_id = :profileId " +
                "ORDER BY id DESC " +
                "LIMIT :size " +
                "OFFSET :from"
    )
    abstract suspend fun getNotPinnedNews(
        ownerId: Int,
        profileId: Int,
        type: String,
        from: Int,
        size: Int
    ): List<NewsItemDB>

    @Query(
        "SELECT * FROM news " +
                "WHERE type = :type AND is_pinned != 1 AND owner_id = :ownerId AND profile_id = :profileId " +
                "ORDER BY id DESC " +
                "LIMIT :keepOfflineCount"
    )
    abstract suspend fun getNotPinnedNews(
        keepOfflineCount: Int,
        type: String,
        ownerId: Int,
        profileId: Int
    ): List<NewsItemDB>

    /**
     * Returns at most one value, which is empty when from is at or beyond the row count.
     */
    @Query("SELECT created FROM news WHERE (type = :type AND owner_id = :ownerId AND profile_id = :profileId) ORDER BY id DESC LIMIT 1 OFFSET :from")
    abstract suspend fun getNewsCreated(from: Int, type: String, ownerId: Int, profileId: Int): List<Long>

    @Query("SELECT * FROM news WHERE (type = :type AND owner_id = :ownerId AND profile_id = :profileId) ORDER BY id DESC LIMIT 1 OFFSET :from")
    abstract suspend fun getNews(from: Int, type: String, ownerId: Int, profileId: Int): List<NewsItemDB>

    /**
     * Not filtered by type, so pinned ids of every type for this owner and profile are returned.
     */
    @Query("SELECT id FROM news WHERE (owner_id = :ownerId AND profile_id = :profileId) AND is_pinned = 1")
    abstract suspend fun getPinnedNewsIds(ownerId: Int, profileId: Int): List<Int>

    @Query(
        "SELECT id FROM news " +
                "WHERE type = :type AND is_pinned = 1 AND owner_id = :ownerId AND profile_id = :profileId"
    )
    abstract suspend fun getPinnedNewsIds(type: String, ownerId: Int, profileId: Int): List<Int>

    @Query(
        "SELECT id FROM news " +
                "WHERE type = :type AND is_read = 0 AND owner_id = :ownerId AND profile_id = :profileId"
    )
    abstract suspend fun getUnreadNewsIds(type: String, ownerId: Int, profileId: Int): List<Int>

    @Query(
        "SELECT * FROM news " +
                "WHERE (owner_id = :ownerId AND profile_id = :profileId) " +
                "ORDER BY id DESC LIMIT 1 OFFSET :from"
    )
    abstract suspend fun getNews(
        ownerId: Int,
        profileId: Int,
        from: Int
    ): List<NewsItemDB>

    /**
     * The ids list is bound into NOT IN, and both time bounds are inclusive.
     */
    @Query(
        "DELETE FROM news " +
                "WHERE (type = :type AND owner_id = :ownerId AND profile_id = :profileId " +
                "AND id NOT IN (:ids) AND created >= :lastCreated AND created <= :firstCreated)"
    )
    abstract suspend fun removeAbsentNews(
        type: String,
        ownerId: Int,
        profileId: Int,
        ids: List<Int>,
        lastCreated: Long,
        firstCreated: Long
    )

    // Keeps the newest keepOfflineCount items and deletes the rest created no later than time
    @Query(
        "DELETE FROM news " +
                "WHERE (type = :type AND owner_id = :ownerId AND profile_id = :profileId AND created <= :time) " +
                "AND id NOT IN (SELECT id FROM news " +
                "WHERE type = :type AND owner_id = :ownerId AND profile_id = :profileId " +
                "ORDER BY id DESC LIMIT :keepOfflineCount)"
    )
    abstract suspend fun removeNewsOlderWhen(
        keepOfflineCount: Int,
        type: String,
        ownerId: Int,
        profileId: Int,
        time: Long
    )

    /**
     * Filters by owner only, across all profiles and types.
     */
    @Query("SELECT is_read FROM news WHERE owner_id = :ownerId")
    abstract suspend fun getNewsReadStatus(ownerId: Int): List<Boolean>

    /**
     * Matches on id alone, so every row with this id gets the flag regardless of type, owner or
     * profile.
     */
    @Query("UPDATE news SET is_read = :read WHERE id = :id")
    abstract suspend fun setReadForNews(id: Int, read: Boolean)

    @Query("SELECT id FROM news WHERE owner_id = :ownerId AND profile_id = :profileId AND type = :type")
    abstract suspend fun getAllNewsIds(type: String, ownerId: Int, profileId: Int): List<Int>

    @Query("UPDATE news SET is_pinned = :pinned WHERE id = :id AND type = :type AND owner_id = :ownerId AND profile_id = :profileId")
    abstract suspend fun setPinnedForNews(id: Int, pinned: Boolean, type: String, ownerId: Int, profileId: Int)

    // Drops outdated copies, then removes cached items missing from the fresh list within its creation-time range
    open suspend fun removeAllNotActualNews(upList: List<NewsListItem>, ownerId: Int, profileId: Int, type: String, isCacheFull: Boolean = false) {
        // Deletes the cached row whose created equals the item's updated time. An unparseable
        // updated time becomes -1.
        upList.forEach { removeNotActualNews(it.id, profileId, ownerId, type, SimpleDateFormat(DateFormats.datePattern()).let { df ->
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
        // Deletes cached rows of this type, owner and profile whose ids are not in the fresh list
        // and whose created lies in [lower, upper], both ends inclusive. When isCacheFull is set,
        // the upper end is lifted, so older-than-lower rows survive and everything else missing is
        // dropped.
        removeAbsentNews(type, ownerId, profileId, upList.map { it.id }, lower, if (isCacheFull) Long.MAX_VALUE else upper)
    }

    open suspend fun removeAllNotActualPinnedNews(upList: List<NewsPinnedListItem>, ownerId: Int, profileId: Int, type: String) {
        upList.forEach { removeNotActualNews(it.id, ownerId, profileId, type, SimpleDateFormat(DateFormats.datePattern()).let { df ->
            return@let try { df.parse(it.updated)!!.time } catch (e: ParseException) { -1L }
        }) }
    }

    /**
     * Only flags whose state changes are written. Ids that have no cached row match nothing in the
     * update, so they are ignored.
     */
    open suspend fun updatePinnedNewsFlags(newPinnedList: List<NewsPinnedListItem>, ownerId: Int, profileId: Int, type: String) {
        val oldPinsIds = getPinnedNewsIds(type, ownerId, profileId)
        val newPinsIds = newPinnedList.map { it.id }
        newPinsIds.forEach { if (!oldPinsIds.contains(it)) setPinnedForNews(it, true, type, ownerId, profileId) }
        oldPinsIds.forEach { if (!newPinsIds.contains(it)) setPinnedForNews(it, false, type, ownerId, profileId) }
    }

    open suspend fun removeOutdatedNews(maxOfflineNewsCount: Int, type: String, ownerId: Int, profileId: Int) {
        val existedNews = getAllNewsIds(type, ownerId, profileId)
        if (existedNews.isEmpty()) return
        else if (maxOfflineNewsCount == 0) return removeAllNews(type, ownerId, profileId)
        // Reads the created value of the row just past the first maxOfflineNewsCount by descending
        // id. With 25 rows and a limit of 20, this is the 21st. The result is empty when there are
        // no more rows than the limit, so nothing is trimmed.
        val last = getNewsCreated(maxOfflineNewsCount, type, ownerId, profileId)
        if (last.isEmpty()) return
        val time = last.first()
        // Keeps the first maxOfflineNewsCount ids and deletes the others whose created is at or
        // before that cutoff.
        removeNewsOlderWhen(maxOfflineNewsCount, type, ownerId, profileId, time)
    }
    
    /**
     * Issues one update per pinned id, and returns early when none are pinned.
     */
    open suspend fun clearAllPinnedFlag(type: String, ownerId: Int, profileId: Int) {
        val pinnedIds = getPinnedNewsIds(type, ownerId, profileId)
        if (pinnedIds.isEmpty()) return
        pinnedIds.forEach { setPinnedForNews(it, false, type, ownerId, profileId) }
    }
}
