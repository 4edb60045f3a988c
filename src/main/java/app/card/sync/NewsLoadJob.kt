/*
 * Loads one page of a category's news from the local news DAO and turns each stored row into a
 * News model. The created and updated timestamps are formatted with the shared date pattern. Rows
 * that repeat an id are dropped, and any exception while loading or mapping yields an empty list.
 */
package app.card.sync

import app.analytics2.DateFormats
import ru.cyvezo.transport.api.models.news.News
import ru.cyvezo.transport.cache.news.NewsItemDB
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/** Fetch news from DB, drop duplicate ids and map to News list. Returns an empty list on failure. */
class NewsLoadJob(
    private val source: NewsRepository,
    private val category: String,
    private val page: Int,
    private val pageSize: Int,
) {
    suspend operator fun invoke(): List<News> {
        return try {
            // distinctBy keeps the first row for each id, so rows with ids 5, 5, 7 give two items.
            val newsList = source.newsDao.getAllNews(1, category, page, pageSize)
                .distinctBy { it.id }

            val formatted = newsList.map { db: NewsItemDB ->
                News(
                    db.id,
                    db.title,
                    db.description,
                    try {
                        // Date reads created as milliseconds since the epoch.
                        SimpleDateFormat(DateFormats.datePattern()).format(Date(db.created))
                    } catch (e: ParseException) {
                        ""
                    },
                    try {
                        SimpleDateFormat(DateFormats.datePattern()).format(Date(db.updated))
                    } catch (e: ParseException) {
                        ""
                    },
                    db.pinned,
                    db.read,
                    db.map,
                    db.category,
                )
            }

            formatted
        } catch (e: Exception) {
            // Any failure in the query or the mapping ends here.
            emptyList()
        }
    }
}
