/*
 * Fetches one news entry through the repository by the list item's id, passing false.
 */
package app.card.sync

import ru.cyvezo.transport.api.models.news.NewsListItem

internal class LoadNewsItemJob(
    private val newsRepository: NewsRepository,
    item: NewsListItem
) {
    private val item = item

    suspend fun run() = newsRepository.fetchNews(item.id, false)
}
