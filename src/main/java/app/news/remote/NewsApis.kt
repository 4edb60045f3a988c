package app.news.remote

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.news.NewsListResponseData
import ru.cyvezo.transport.api.models.news.NewsPinnedListResponseData
import ru.cyvezo.transport.api.models.news.NewsResponseData
import ru.cyvezo.transport.api.models.news.NewsTeaserResponseData

/** One page of the news list of a category. */
interface NewsListApi {
    suspend fun fetchNewsList(categoryId: Int, page: Int): ApiResponse<NewsListResponseData>
}

/** The pinned news list. */
interface NewsPinnedListRequest {
    suspend fun fetchPinnedNews(): ApiResponse<NewsPinnedListResponseData>
}

/** One full news item. */
interface NewsItemApi {
    suspend fun fetchNewsItem(newsId: Int): ApiResponse<NewsResponseData>
}

/** The teaser of one news item. */
interface NewsTeaserApi {
    suspend fun fetchNewsTeaser(newsId: Int): ApiResponse<NewsTeaserResponseData>
}
