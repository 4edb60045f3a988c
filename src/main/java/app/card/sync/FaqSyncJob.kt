/*
 * Synchronizes cached FAQ rows for one key, language id and user id with a remote list. The invoke
 * method loads the list and throws on statuses other than 0 and 7. An empty or missing list clears
 * the cache. Otherwise it prunes stale rows, fetches only unseen entries concurrently, inserts
 * those still absent, and sets weights from list order. A private mapper turns fetched items into
 * rows, and a parser turns the update date into epoch milliseconds.
 */
package app.card.sync

import app.analytics2.DateFormats
import app.analytics2.FeatureFlags
import app.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import ru.cyvezo.transport.api.models.faq.Faq
import ru.cyvezo.transport.cache.faq.FaqItemDB
import java.text.ParseException
import java.text.SimpleDateFormat

class FaqSyncJob(
    private val services: FaqServices,
    private val apiKey: String,
    private val languageId: Int,
    private val userId: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val faqDao = services.faqDao
        val response = services.faqApi.loadFaqList()

        // Status 0 and status 7 both count as success, and any other status throws before the
        // cache is touched.
        if (response.status != 0 && response.status != 7) {
            throw ApiException(code = response.status)
        }

        val remote = response.data?.faqList
        if (remote.isNullOrEmpty()) {
            faqDao.removeAllFaqs(apiKey, languageId, userId)
            return
        }

        faqDao.removeAllNotActualFaqs(
            remoteFaqs = remote, mapId = languageId, regionId = userId, language = apiKey,
        )

        var persistedIds = faqDao.getAllFaqIds(
            language = apiKey, mapId = languageId, regionId = userId,
        )

        try {
            // Duplicate ids cause a full wipe and reread, so every remote entry is fetched again;
            // for example, ids [3, 3, 5] give 2 distinct against 3, so all rows are removed.
            if (persistedIds.distinct().size != persistedIds.size) {
                faqDao.removeAllFaqs(language = apiKey, mapId = languageId, regionId = userId)
                persistedIds = faqDao.getAllFaqIds(
                    language = apiKey, mapId = languageId, regionId = userId,
                )
            }
        } catch (e: Exception) {
            // on failure the ids read before are used
        }

        // Fetches run in parallel in the caller's scope, awaitAll waits for every one, and null
        // results are dropped.
        val fetched = remote
            .filter { it.id !in persistedIds }
            .map { entry -> scope.async { FaqItemFetcher(services, entry).invoke() } }
            .awaitAll()
            .filterNotNull()

        // Each fetched item is checked against the store again, and a lookup error excludes the
        // item.
        val toInsert = fetched.filter { faq ->
            try {
                val existing = faqDao.getFaq(
                    id = faq.id, language = apiKey, mapId = languageId, regionId = userId,
                )
                existing.isNullOrEmpty()
            } catch (e: Exception) {
                false
            }
        }

        faqDao.insertFaqs(toInsert.map { it.toFaqItemDb() })

        // The weight is the entry's position in the remote list, so the third entry gets 2,
        // replacing the 99999 set on insert.
        remote.forEachIndexed { index, entry ->
            faqDao.updateFaqWeight(entry.id, index)
        }

        try {
            // The flag becomes true only if at least one row remains, and a failed read leaves it
            // unchanged.
            FeatureFlags.faqAllowed = faqDao.getAllFaqIds(
                language = apiKey, mapId = languageId, regionId = userId,
            ).isNotEmpty()
        } catch (e: Exception) { /* best effort */ }
    }

    private fun Faq.toFaqItemDb(): FaqItemDB {
        val total = "${title}${answer}"
        val payloadSize = total.toByteArray(Charsets.UTF_8).size
        val updatedAt = parseUpdated(updated)

        // When title plus answer reach 2,000,000 UTF-8 bytes, the row is stored with empty text
        // but keeps its id, date and map.
        return if (payloadSize < 2_000_000) {
            FaqItemDB(
                id = id, title = title, answer = answer, language = apiKey,
                updated = updatedAt, map = map, region = userId, weight = 99999,
            )
        } else {
            FaqItemDB(
                id = id, title = "", answer = "", language = apiKey,
                updated = updatedAt, map = map, region = userId, weight = 99999,
            )
        }
    }

    private fun parseUpdated(date: String): Long {
        val formatter = SimpleDateFormat(DateFormats.pattern())
        return try {
            // An unparsable date is stored as -1.
            formatter.parse(date).time
        } catch (e: ParseException) {
            -1L
        }
    }
}
