/*
 * Brings the cached news of one card in line with the server's list. A single suspend invoke
 * fetches the list, rejects error statuses, prunes stale cache rows, and loads each news item not
 * yet cached in parallel on the caller's scope. It then inserts database rows built from those
 * items. When authToken is 0, it finally records whether any news is left in the cache. Every DAO
 * call is keyed by the same cardNumber, lastItemTimestamp and offset, so all of them work on one
 * slice of the cache.
 */
package app.card.sync

import android.content.Context
import app.analytics2.DateFormats
import app.analytics2.FeatureFlags
import app.analytics2.millis
import app.api.ApiException
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.news.NewsListResponseData
import ru.cyvezo.transport.cache.news.NewsItemDB

internal class NewsSyncCoroutine(
    private val authToken: Int,
    private val cardUid: Int,
    private val lastItemTimestamp: Int,
    private val offset: Int,
    private val repository: NewsRepository,
    private val cardNumber: String
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val apiResponse = repository.newsApi.getNewsList(
            authToken,
            cardUid
        )
        when {
            // Only statuses 0 and 7 go on; any other status throws before the cache is touched.
            apiResponse.status != 0 && apiResponse.status != 7 -> {
                throw ApiException(apiResponse.status)
            }
        }

        // A null data field becomes an empty list, which takes the cleanup-only branch below.
        val cardResponseData = apiResponse.data as NewsListResponseData?

        val newsList = cardResponseData?.newsList ?: emptyList()

        // A setting that fails to parse yields -1, which turns off the read-by-date rule further
        // down.
        val thresholdStamp = App.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getString("new_news_threshold", "")!!.let {
                try {
                    SimpleDateFormat(DateFormats.newsDatePattern()).parse(
                        it
                    ).time
                } catch (e: ParseException) {
                    -1L
                }
            }

        // With nothing from the server, outdated rows are removed and nothing is inserted.
        if (newsList.isEmpty()) {
            repository.newsDao.removeOutdatedNews(authToken, cardNumber, lastItemTimestamp, offset)
            return
        }

        // The last argument is true only when authToken is 0.
        repository.newsDao.removeAllNotActualNews(newsList, lastItemTimestamp, offset, cardNumber, authToken == 0)

        var newsDBIds = repository.newsDao.getAllNewsIds(cardNumber, lastItemTimestamp, offset)

        // Duplicate ids in the cache: drop outdated entries and read the ids again
        try {
            // A failure anywhere in this repair is swallowed, so the id list read first stays in
            // use.
            if (newsDBIds.toSet().size != newsDBIds.size) {
                repository.newsDao.removeOutdatedNews(authToken, cardNumber, lastItemTimestamp, offset)

                newsDBIds = repository.newsDao.getAllNewsIds(cardNumber, lastItemTimestamp, offset)
            }
        } catch (e: Exception) {
        }

        val newNewsIds = newsList.filter { it.id !in newsDBIds }

        // Loads run at the same time on the caller's scope, and awaitAll rethrows the first
        // failure. Items that load as null are dropped.
        val receivedList = newNewsIds.map { item ->
            coroutineScope.async { repository.loadNews(item) }
        }.awaitAll().filterNotNull()

        val newAddedNewsList = receivedList.filter { news ->
            val currentCount = try {
                // Each loaded item is checked again against the cache, and a DAO error leaves the
                // item out.
                repository.newsDao.getNews(
                    news.id,
                    cardNumber, lastItemTimestamp, offset
                ).isEmpty()
            } catch (e: Exception) {
                false
            }
            currentCount
        }
        val newNewsList = arrayListOf<NewsItemDB>()

        newAddedNewsList.forEach { news ->
            if (repository.isWithinSizeLimit(news)) {
                // An item is read if a positive threshold is later than its creation time
                // (threshold 1000, created 900 gives read). Otherwise it is read if any stored
                // read status for its id is true.
                newNewsList.add(
                    NewsItemDB(
                        news.id,
                        news.title,
                        news.description,
                        news.created.millis(),
                        news.updated.millis(),
                        cardNumber,
                        news.pinned,
                        if (thresholdStamp > 0
                            && news.created.millis() < thresholdStamp
                        ) true
                        else repository.newsDao.getNewsReadStatus(news.id).contains(
                            true
                        ), // News created before the threshold counts as read
                        news.map,
                        offset,
                        news.category
                    )
                )
            } else {
                // Items over the size limit are kept only as placeholders: empty text and
                // category, already marked read.
                newNewsList.add(
                    NewsItemDB(
                        news.id,
                        "", // Empty title
                        "", // Empty description
                        news.created.millis(),
                        news.updated.millis(),
                        cardNumber,
                        news.pinned,
                        true, // Mark as read
                        news.map,
                        offset,
                        ""
                    )
                )
            }
        }

        repository.newsDao.insertNews(newNewsList)

        // Only the authToken 0 path updates the availability flag.
        if (authToken != 0) {
            return
        }

        // Remember whether any news is cached
        FeatureFlags.isNewsAvailable = try {
            repository.newsDao.getAllNewsIds(
                cardNumber,
                lastItemTimestamp,
                offset
            ).isNotEmpty()
        } catch (e: Exception) {
            // A DAO failure is reported as no news available.
            false
        }

    }
}
