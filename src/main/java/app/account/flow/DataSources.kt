package app.account.flow

import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.banner.BannerResponseData
import ru.cyvezo.transport.api.models.banner.BannersListResponseData
import ru.cyvezo.transport.api.models.faq.FaqListResponseData
import ru.cyvezo.transport.api.models.faq.FaqResponseData
import ru.cyvezo.transport.api.models.map.MapResponseData
import ru.cyvezo.transport.api.models.map.MapsListResponseData
import ru.cyvezo.transport.api.models.news.NewsListResponseData
import ru.cyvezo.transport.api.models.news.NewsPinnedListResponseData
import ru.cyvezo.transport.api.models.news.NewsResponseData
import ru.cyvezo.transport.api.models.news.NewsTeaserResponseData
import ru.cyvezo.transport.api.models.operation.OperationResponseData
import ru.cyvezo.transport.api.models.operation.OperationsListResponseData
import ru.cyvezo.transport.api.models.profile.ProfileFieldResponseData

/**
 * Runs every authorised call: makes sure a session exists first (relogin through loginHelper
 * when the tokens are gone).
 */
interface SessionHelper {
    val loginHelper: LoginHelper
    suspend fun checkSession(loginRequired: Boolean): ApiResponse<*>
    suspend fun requestSessionAccess(accountId: Int, accessType: Int?, force: Boolean): ApiResponse<*>
}

/** Banners: the list and one banner. */
interface BannersDataSource {
    suspend fun loadBannersList(): ApiResponse<BannersListResponseData?>
    suspend fun loadBanner(bannerId: Int): ApiResponse<BannerResponseData?>
}

/** FAQ: the list and one question. */
interface FaqHelper {
    suspend fun loadFaqList(): ApiResponse<FaqListResponseData?>
    suspend fun loadFaq(faqId: Int): ApiResponse<FaqResponseData?>
}

/** The user's favorite cards. */
interface FavoriteCardsSource {
    suspend fun addCard(cardSource: String, sortOrder: Int?, alias: String?): ApiResponse<*>
    suspend fun editCard(cardSource: String, sortOrder: Int?, alias: String): ApiResponse<*>
    suspend fun loadCards(): ApiResponse<*>
    suspend fun removeCard(cardSource: String): ApiResponse<*>
    suspend fun reorderCards(orderedCardSources: List<String>): ApiResponse<*>
}

/** Maps of a region: the list and one map, with or without a cache id. */
interface MapApi {
    suspend fun loadMapsList(accountId: Int): ApiResponse<MapsListResponseData?>
    suspend fun loadMap(accountId: Int, mapId: Int): ApiResponse<MapResponseData?>
    suspend fun loadMapsPage(accountId: Int, limit: Int?): ApiResponse<MapsListResponseData?>
    suspend fun loadMapPage(accountId: Int, limit: Int?, page: Int): ApiResponse<MapResponseData?>
}

/** News: list pages, teaser, item and the pinned list. */
interface NewsApi {
    suspend fun getNewsList(page: Int, perPage: Int): ApiResponse<NewsListResponseData?>
    suspend fun getNewsTeaser(newsTeaserId: Int): ApiResponse<NewsTeaserResponseData?>
    suspend fun getNews(newsId: Int): ApiResponse<NewsResponseData?>
    suspend fun getPinnedNews(): ApiResponse<NewsPinnedListResponseData?>
}

/** The user's operations: one by id, a page, a filtered page. */
interface ApiService2 {
    suspend fun getOperation(rowguid: Int): ApiResponse<OperationResponseData>
    suspend fun getOperationsFiltered(page: Int, perPage: Int, query: String?): ApiResponse<OperationsListResponseData>
    suspend fun getOperations(page: Int, perPage: Int): ApiResponse<OperationsListResponseData>
}

/** Profile fields of the user, read and written as text or number. */
interface ProfileService {
    suspend fun fetchStringField(fieldName: String): ApiResponse<ProfileFieldResponseData<String>>
    suspend fun fetchIntField(fieldName: String): ApiResponse<ProfileFieldResponseData<Int>>
    suspend fun updateStringField(fieldName: String, value: String): ApiResponse<*>
    suspend fun updateIntField(fieldValue: Int, fieldName: String): ApiResponse<*>
    suspend fun updateEmail(email: String, password: String): ApiResponse<*>
}

/** Trips of a card. */
interface TripsSource {
    suspend fun loadTrips(cardSource: String): ApiResponse<*>
}
