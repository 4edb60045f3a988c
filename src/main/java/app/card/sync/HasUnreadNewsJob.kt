/*
 * Reports whether the news cache holds any unread ids for the given type, start id and count.
 */
package app.card.sync

internal class HasUnreadNewsJob(
    private val newsRepository: NewsRepository,
    private val newsType: String,
    private val fromId: Int,
    private val count: Int
) {
    suspend fun run(): Boolean {
        return newsRepository.newsDao.getUnreadNewsIds(newsType, fromId, count).isNotEmpty()
    }
}
