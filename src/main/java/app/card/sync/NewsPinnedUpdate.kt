package app.card.sync

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.news.NewsPinnedListItem

suspend fun newsPinnedUpdate(newsRepository:NewsRepository, newsPin:NewsPinnedListItem):ApiResponse {
    return newsRepository.fetchNews(newsPin.id, true)
    }
