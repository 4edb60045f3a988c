package app.card.sync

import ru.cyvezo.transport.api.models.news.News
import ru.cyvezo.transport.api.models.news.NewsPinnedListItem

suspend fun newsPinnedUpdate(newsRepository:NewsRepository, newsPin:NewsPinnedListItem):News? {
    return newsRepository.fetchNews(newsPin.id, true)
    }

/** One pinned news item fetched for the pinned sync, as an async step. */
internal class NewsPinnedUpdate(
    private val newsRepository: NewsRepository,
    private val newsPin: NewsPinnedListItem,
) : suspend (kotlinx.coroutines.CoroutineScope) -> News? {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): News? = newsPinnedUpdate(newsRepository, newsPin)
}
