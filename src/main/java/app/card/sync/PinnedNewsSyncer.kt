package app.card.sync

import android.content.Context
import app.analytics2.DateFormats
import app.analytics2.SecureSettings
import app.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import ru.cyvezo.transport.App
import ru.cyvezo.transport.cache.news.NewsItemDB
import java.text.ParseException
import java.text.SimpleDateFormat

internal class PinnedNewsSyncer(
    private val source: NewsRepository,
    private val sectionKey: String,
    private val newsType: Int,
    private val cityId: Int
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val db = source.newsDao
        val response = source.newsApi.getPinnedNews()
        // Statuses 0 and 7 are both handled as success; any other status throws ApiException with
        // that status.
        if (response.status == 0 || response.status == 7) {
            val list = response.data?.newsPinnedList ?: emptyList()
            // With no pinned items, only the pinned flag is cleared for this section, type and
            // city, and nothing is fetched or inserted.
            if (list.isEmpty()) {
                db.clearAllPinnedFlag(sectionKey, newsType, cityId)
                return
            }
            // Stale pinned rows are removed before flags are set, so the id query below returns
            // only current pinned items already stored.
            db.removeAllNotActualPinnedNews(list, cityId, newsType, sectionKey)
            db.updatePinnedNewsFlags(list, newsType, cityId, sectionKey)
            val pinnedIds = db.getPinnedNewsIds(sectionKey, newsType, cityId)
            val missing = list.filter { it.id !in pinnedIds }
            // The missing items are fetched concurrently in the caller's scope while the threshold
            // is read.
            val pending = missing.map { item ->
                scope.async(block = NewsPinnedUpdate(source, item))
            }
            // News created before this stored threshold count as already read.
            val nowMillis = run {
                val raw = App.getAppContext()
                    .getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getString("new_news_threshold", "")!!
                // An unparseable threshold yields -1, which turns the threshold rule off below.
                try {
                    SimpleDateFormat(DateFormats.serverPattern()).parse(raw).time
                } catch (e: ParseException) {
                    -1L
                }
            }
            val updates = pending.awaitAll()
            // Null fetches are dropped, and so are items already stored or whose lookup throws.
            val results = updates.filterNotNull().mapNotNull { news ->
                try {
                    val existing = db.getNews(news.id, sectionKey, newsType, cityId)
                    if (existing == null || existing.isEmpty()) news else null
                } catch (e: Exception) {
                    null
                }
            }
            val newsToInsert = results.map { news ->
                if (NewsRepository.isWithinSizeLimit(source, news)) {
                    val date = SecureSettings.parseDateToMillis(news.created)
                    val updated = SecureSettings.parseDateToMillis(news.updated)
                    // With a threshold of 1000 and a creation time of 900, the item counts as read
                    // whatever its stored status.
                    val read = if (nowMillis > 0 && date < nowMillis) true
                               else db.getNewsReadStatus(news.id).contains(true)
                    NewsItemDB(
                        news.id, news.title, news.description, date, updated,
                        sectionKey, news.pinned, read, news.map, cityId, news.category
                    )
                } else {
                    NewsItemDB(
                        news.id, "", "",
                        SecureSettings.parseDateToMillis(news.created),
                        SecureSettings.parseDateToMillis(news.updated),
                        sectionKey, news.pinned, true, news.map, cityId, ""
                    )
                }
            }
            db.insertNews(newsToInsert)
        } else {
            throw ApiException(response.status)
        }
    }
}
