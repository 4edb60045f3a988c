/*
 * Fetches one news item for a category and caches it through the repository's news DAO. The rows
 * matched by category, group, offset and count are removed first, and the item is then inserted
 * unless a lookup still finds it. Returns the fetched news, or null without touching the cache
 * when the fetch yields null.
 */
package app.card.sync

import app.user.UserManager
import ru.cyvezo.transport.api.models.news.News
import ru.cyvezo.transport.cache.news.NewsItemDB

class NewsSync(
    private val repository: NewsRepository,
    private val categoryId: Int,
    private val group: String,
    private val offset: Int,
    private val count: Int
) {
    suspend fun sync(): News? {
        val news = repository.fetchNews(categoryId, false) ?: return null
        
        val dao = repository.newsDao
        dao.removeNews(categoryId, group, offset, count)
        
        // A failed lookup skips the insert
        val isAbsent = try {
            // A null or empty lookup result counts as absent, so only a non-empty list blocks the
            // insert.
            dao.getNews(news.id, group, offset, count)?.isEmpty() != false
        } catch (e: Exception) {
            false
        }
        
        if (isAbsent) {
            // Items failing the size check keep their id, dates and flags but get a blank title,
            // description and category.
            val newsItemDB = if (repository.isWithinSizeLimit(news)) {
                NewsItemDB(
                    id = news.id,
                    title = news.title,
                    description = news.description,
                    created = UserManager.parseDateToMillis(news.created),
                    updated = UserManager.parseDateToMillis(news.updated),
                    language = group,
                    pinned = news.pinned,
                    read = false,
                    map = news.map,
                    region = count,
                    category = news.category
                )
            } else {
                NewsItemDB(
                    id = news.id,
                    title = "",
                    description = "",
                    created = UserManager.parseDateToMillis(news.created),
                    updated = UserManager.parseDateToMillis(news.updated),
                    language = group,
                    pinned = news.pinned,
                    read = false,
                    map = news.map,
                    region = count,
                    category = ""
                )
            }
            // Every inserted row starts unread.
            dao.insertNews(newsItemDB)
        }
        return news
    }
}
