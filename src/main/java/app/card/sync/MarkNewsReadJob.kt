/*
 * Flags one cached news entry as read by its id.
 */
package app.card.sync

internal class MarkNewsReadJob(
    private val newsRepository: NewsRepository,
    private val newsId: Int
) {
    suspend fun run() {
        newsRepository.newsDao.setReadForNews(newsId, true)
    }
}
