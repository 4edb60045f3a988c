/*
 * Loads news list items for a type, code, group and subgroup, narrowed by filterId when it is
 * positive. Items with a duplicate id or an empty title are dropped, and each remaining item
 * becomes a NewsInfo with its created time formatted by DateFormats.pattern(). Any exception
 * returns an empty list.
 */
package app.card.sync

import app.analytics2.DateFormats
import ru.cyvezo.transport.api.models.news.NewsInfo
import ru.cyvezo.transport.cache.news.NewsListItemDB
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class NewsTitlesFetcher(val filterId: Int, val typeId: Int, val groupId: Int, val subgroupId: Int, val repository: NewsRepository, val code: String) {

    @Throws(Exception::class)
    suspend fun fetch(): List<NewsInfo> {
        try {
            // A filterId of 0 or below uses the unfiltered query.
            val itemsDB: List<NewsListItemDB> = if (filterId > 0) {
                repository.newsDao.getNewsTitles(filterId, typeId, code, groupId, subgroupId)
            } else {
                repository.newsDao.getNewsTitles(typeId, code, groupId, subgroupId)
            }

            // distinctBy keeps the first row for each id before the title filter runs; for
            // example, rows (5, "") then (5, "A") keep only (5, ""), which is then removed, so id
            // 5 is missing from the result.
            val uniqueItemsDB = itemsDB.distinctBy { it.id }.filter { it.title.isNotEmpty() }

            val uniqueItemsResult = ArrayList<NewsInfo>(uniqueItemsDB.size)

            for (newsListItemDB in uniqueItemsDB) {

                val created = newsListItemDB.created
                var createdStr = ""
                try {
                    // Each item gets a new formatter using the default locale and time zone, and
                    // an empty string stays if formatting does not run.
                    createdStr = SimpleDateFormat(DateFormats.pattern()).format(Date(created))
                } catch (e: ParseException) {
                }

                uniqueItemsResult.add(
                    NewsInfo(
                        newsListItemDB.id,
                        newsListItemDB.title,
                        createdStr,
                        newsListItemDB.pinned,
                        newsListItemDB.read,
                        newsListItemDB.category
                    )
                )
            }

            // The list keeps the DAO order.
            return uniqueItemsResult

        } catch (e: Exception) {
            // A failure cannot be told apart from a query that returned no usable rows.
            return emptyList()
        }
    }
}
