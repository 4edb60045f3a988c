/*
 * Turns pinned-news database rows into News models, with the creation and update timestamps both
 * rendered as text through the shared date pattern.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.news.News
import app.analytics2.DateFormats
import java.text.SimpleDateFormat
import java.util.Date

/** Reads pinned news from the local cache; on any failure loads them through the repository instead. */
class PinnedNewsLoader2(
    private val repository: NewsRepository,
    private val offset: Int,
    private val limit: Int
) {
    suspend fun load(): List<News> {
        try {
            val news = repository.newsDao.getPinnedNews(offset, limit)
            // Repeated ids keep their first row and rows with an empty title are dropped, so a
            // page can hold fewer than limit items.
            return news
                .distinctBy { it.id }
                .filter { it.title.isNotEmpty() }
                .map { db ->
                    News(
                        db.id, db.title, db.description,
                        SimpleDateFormat(DateFormats.pattern()).format(Date(db.created)),
                        SimpleDateFormat(DateFormats.pattern()).format(Date(db.updated)),
                        db.pinned, db.read, db.map, db.category
                    )
                }
        } catch (e: Exception) {
            // Arguments go here as limit then offset, while the DAO call above takes offset then
            // limit.
            return repository.loadPinnedNews(limit, offset)
        }
    }
}
