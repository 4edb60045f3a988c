/*
 * Reads the news rows that match the id, code, group and subgroup from the DAO. Each row becomes a
 * News with its created and updated times formatted by DateFormats.pattern(). load() returns the
 * first of them, or null when nothing matches or any step throws.
 */
package app.card.sync

import app.analytics2.DateFormats
import ru.cyvezo.transport.api.models.news.News
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class NewsLoader(val repository: NewsRepository, val newsId: Int, val code: String?, val groupId: Int, val subgroupId: Int) {

    @Throws(Exception::class)
    suspend fun load(): News? {
        try {
            // A null code is queried as an empty string.
            val listDB = repository.newsDao.getNews(newsId, code.orEmpty(), groupId, subgroupId)

            // Every matching row is converted, although only the first is returned.
            val list = ArrayList<News>(listDB.size)

            for (newsDB in listDB) {

                val created = newsDB.created
                var createdStr = ""
                try {
                    // A new SimpleDateFormat is built for each value, using the default locale and
                    // time zone; if formatting does not run, the field stays an empty string.
                    createdStr = SimpleDateFormat(DateFormats.pattern()).format(Date(created))
                } catch (e: ParseException) {
                }

                val updated = newsDB.updated
                var updatedStr = ""
                try {
                    updatedStr = SimpleDateFormat(DateFormats.pattern()).format(Date(updated))
                } catch (e: ParseException) {
                }

                list.add(
                    News(
                        newsDB.id,
                        newsDB.title,
                        newsDB.description,
                        createdStr,
                        updatedStr,
                        newsDB.pinned,
                        newsDB.read,
                        newsDB.map,
                        newsDB.category
                    )
                )
            }

            // Order follows the DAO result, so "first" means the first row returned.
            return list.firstOrNull()

        } catch (e: Exception) {
            // Any failure gives null, which is the same result as no match.
            return null
        }

    }
}
