/*
 * Builds NewsInfo entries for pinned news for the given query, carrying the creation time as
 * formatted text but no description or update time.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.news.NewsInfo
import app.analytics2.DateFormats
import java.text.SimpleDateFormat
import java.util.Date

/** Reads pinned news titles from the local cache; returns an empty list on any failure. */
class PinnedNewsTitlesLoader(
    private val repository: NewsRepository,
    private val query: String,
    private val offset: Int,
    private val limit: Int
) {
    suspend fun load(): List<NewsInfo> {
        try {
            val news = repository.newsDao.getPinnedNewsTitles(query, offset, limit)
            // Duplicate ids collapse to the first row, and untitled rows are skipped.
            return news
                .distinctBy { it.id }
                .filter { it.title.isNotEmpty() }
                .map { db ->
                    NewsInfo(
                        db.id, db.title,
                        SimpleDateFormat(DateFormats.pattern()).format(Date(db.created)),
                        db.pinned, db.read, db.category
                    )
                }
        } catch (e: Exception) {
            // Callers cannot tell a failure in the DAO or in mapping apart from a query with no
            // matches.
            return emptyList()
        }
    }
}
