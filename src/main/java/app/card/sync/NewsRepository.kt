package app.card.sync

import app.account.flow.NewsApi
import app.account.flow.NewsApiImpl
import app.analytics2.DateFormats
import java.text.SimpleDateFormat
import java.util.Date
import ru.cyvezo.transport.api.models.news.News
import ru.cyvezo.transport.api.models.news.NewsListItem
import ru.cyvezo.transport.api.models.news.NewsInfo
import kotlinx.coroutines.coroutineScope
import ru.cyvezo.transport.api.models.news.NewsResponseData
import ru.cyvezo.transport.api.models.news.NewsTeaser
import ru.cyvezo.transport.api.models.news.NewsTeaserResponseData
import ru.cyvezo.transport.cache.news.NewsDao
import ru.cyvezo.transport.cache.news.NewsItemDB

class NewsRepository(
    private val newsHelper: NewsApi,
    val newsDao: NewsDao
) {
    /** The news calls of the backend, for the sync steps. */
    val newsApi: NewsApi get() = newsHelper

    /** A listed news item fetched in full (not pinned). */
    suspend fun loadNews(item: NewsListItem): News? = fetchNews(item.id, false)

    /**
     * Never throws. Returns null when the request fails, when the status is anything but 0 or 7,
     * when the payload has no news, or when building the result throws.
     */
    suspend fun fetchNews(id: Int, pinned: Boolean): News? {
        val response = try {
            (newsHelper as NewsApiImpl).getNews(id)
        } catch (_: Exception) {
            // This `return` leaves fetchNews itself, not only the try expression.
            return null
        }
        return try {
            if (response.status == 0 || response.status == 7) {
                val data = response.data as NewsResponseData?
                val item = data?.news
                if (item == null) {
                    null
                } else {
                    // pinned comes from the caller and read is always false. A missing map becomes
                    // 0 and a missing category becomes "".
                    News(
                        id,
                        item.title,
                        item.description,
                        item.created,
                        item.updated,
                        pinned,
                        false,
                        item.map ?: 0,
                        item.category ?: ""
                    )
                }
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Собирает закреплённые новости из кэша; ошибка по отдельной новости
     * пропускает только её.
     */
    suspend fun loadPinnedNews(category: Int, limit: Int): ArrayList<News> {
        val result = ArrayList<News>()
        return try {
            // If this query throws, the empty list is returned.
            val ids = newsDao.getPinnedNewsIds(limit, category)
            for (id in ids) {
                try {
                    val raw = newsDao.getNews(id, limit, category)
                    val newsList = raw.map { it.toNews() }
                    // Each id adds one element. An id whose rows fail to load or convert is
                    // skipped, so the result can be shorter than ids.
                    result.add(newsList.first())
                } catch (_: Exception) {
                    continue
                }
            }
            result
        } catch (_: Exception) { result }
    }

    /**
     * Same as loadPinnedNews, with filter also applied to both queries.
     */
    suspend fun loadFilteredNews(category: Int, limit: Int, filter: String): ArrayList<News> {
        val result = ArrayList<News>()
        return try {
            val ids = newsDao.getPinnedNewsIds(filter, limit, category)
            for (id in ids) {
                try {
                    val raw = newsDao.getNews(id, filter, limit, category)
                    val newsList = raw.map { it.toNews() }
                    result.add(newsList.first())
                } catch (_: Exception) {
                    continue
                }
            }
            result
        } catch (_: Exception) { result }
    }

    /**
     * Same null rules as fetchNews.
     */
    suspend fun fetchTeaser(id: Int): NewsTeaser? {
        val response = try {
            (newsHelper as NewsApiImpl).getNewsTeaser(id)
        } catch (_: Exception) {
            return null
        }
        return try {
            if (response.status == 0 || response.status == 7) {
                val data = response.data as NewsTeaserResponseData?
                data?.teaser
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * created and updated are epoch milliseconds, formatted with the default time zone.
     */
    private fun NewsItemDB.toNews(): News = News(
        id, title, description,
        SimpleDateFormat(DateFormats.pattern()).format(Date(created)),
        SimpleDateFormat(DateFormats.pattern()).format(Date(updated)),
        pinned, read, map, category
    )

    /**
     * Проверяет, что размер [News.title] + [News.description] + [News.category]
     * в байтах меньше 2000000.
     */
    fun isWithinSizeLimit(news: News): Boolean {
        val bytes = news.title + news.description + news.category
        // Counted in UTF-8 bytes, so a Cyrillic letter counts 2. The limit is strict: exactly
        // 2000000 bytes fails.
        return bytes.toByteArray().size < 2000000
    }

    // The home screen's news calls, all scoped by language, map and region.

    /** Ids of the pinned news already cached for this scope. */
    suspend fun getSavedNews(language: String, map: Int, region: Int): List<Int> =
        newsDao.getPinnedNewsIds(language, map, region)

    /** Pinned news cached for the map and region in any language. */
    suspend fun getStoredNews(map: Int, region: Int): List<News> =
        PinnedNewsLoader2(this, map, region).load()

    /** Brings the cached pinned news of this scope up to date with the server. */
    suspend fun syncNews(language: String, map: Int, region: Int) =
        coroutineScope { PinnedNewsSyncer(this@NewsRepository, language, map, region).invoke(this) }

    /** Pinned news cached for this scope. */
    suspend fun getNews(language: String, map: Int, region: Int): List<News> =
        loadFilteredNews(region, map, language)

    /** The teaser of one news, or null. */
    suspend fun getTeaser(newsId: Int): NewsTeaser? = fetchTeaser(newsId)

    /** Titles of the pinned news cached for this scope. */
    suspend fun getNewsList(language: String, map: Int, region: Int): List<NewsInfo> =
        PinnedNewsTitlesLoader(this, language, map, region).load()

    /** Syncs one page of the news list (ids below from, size items; 0 = newest) into the cache. */
    suspend fun syncNewsPage(from: Int, size: Int, map: Int, region: Int, language: String) =
        coroutineScope { NewsSyncCoroutine(from, size, map, region, this@NewsRepository, language).invoke(this) }

    /** Titles of one cached page of the news list. */
    suspend fun loadNewsPage(from: Int, size: Int, map: Int, region: Int, language: String): List<NewsInfo> =
        NewsTitlesFetcher(from, size, map, region, this, language).fetch()

    companion object {
        @JvmStatic
        fun isWithinSizeLimit(repository: NewsRepository, news: News): Boolean = repository.isWithinSizeLimit(news)
    }
}
