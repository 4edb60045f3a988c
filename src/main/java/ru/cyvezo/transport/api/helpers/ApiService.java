/*
 * Declares the HTTP contract for a regional transport backend as a Retrofit interface: each method
 * maps to one relative path whose first segment is an integer region, using GET for reads and POST
 * with a @Body, serialized by whatever converter the Retrofit instance has, for changes. Every
 * method takes a Continuation as its last parameter and returns Object, which is how a Kotlin
 * suspend function returning Response<T> looks from Java. Retrofit therefore runs each call
 * asynchronously and resumes the calling coroutine with the result. Because results are wrapped in
 * Response, HTTP error statuses arrive as values the caller must check, while network failures are
 * thrown. Many resources come in two forms: an anonymous one ending in a language or map segment,
 * and a session one ending in token and signature segments, which the caller supplies on every
 * call.
 */
package ru.cyvezo.transport.api.helpers;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.cyvezo.transport.api.models.StatusResponse;
import ru.cyvezo.transport.api.models.app.AppRemoveRequestBody;
import ru.cyvezo.transport.api.models.app.AppsListResponse;
import ru.cyvezo.transport.api.models.banner.BannerResponse;
import ru.cyvezo.transport.api.models.banner.BannersListResponse;
import ru.cyvezo.transport.api.models.card.CardColorResponse;
import ru.cyvezo.transport.api.models.card.CardDataResponse;
import ru.cyvezo.transport.api.models.card.CardFieldResponse;
import ru.cyvezo.transport.api.models.card.CardIssueRequestBody;
import ru.cyvezo.transport.api.models.card.CardIssueResponse;
import ru.cyvezo.transport.api.models.card.CardKeysResponse;
import ru.cyvezo.transport.api.models.card.CardListResponse;
import ru.cyvezo.transport.api.models.card.CardOptionsResponse;
import ru.cyvezo.transport.api.models.card.CardProfileListResponse;
import ru.cyvezo.transport.api.models.card.CardProfileResponse;
import ru.cyvezo.transport.api.models.card.CardPurchaseRequestBody;
import ru.cyvezo.transport.api.models.card.CardPurchaseResponse;
import ru.cyvezo.transport.api.models.card.CardStateResponse;
import ru.cyvezo.transport.api.models.card.CardStatusRequestBody;
import ru.cyvezo.transport.api.models.card.CardStatusResponse;
import ru.cyvezo.transport.api.models.card.CardSyncResponse;
import ru.cyvezo.transport.api.models.faq.FaqListResponse;
import ru.cyvezo.transport.api.models.faq.FaqResponse;
import ru.cyvezo.transport.api.models.favorite.FavoriteCardAddRequestBody;
import ru.cyvezo.transport.api.models.favorite.FavoriteCardEditRequestBody;
import ru.cyvezo.transport.api.models.favorite.FavoriteCardRemoveRequestBody;
import ru.cyvezo.transport.api.models.favorite.FavoriteCardsListResponse;
import ru.cyvezo.transport.api.models.favorite.FavoriteCardsOrderRequestBody;
import ru.cyvezo.transport.api.models.feedback.FeedbackRequestBody;
import ru.cyvezo.transport.api.models.feedback.FeedbackResponse;
import ru.cyvezo.transport.api.models.feedback.FeedbackSubjectsListResponse;
import ru.cyvezo.transport.api.models.info.AboutResponse;
import ru.cyvezo.transport.api.models.info.ContactsResponse;
import ru.cyvezo.transport.api.models.info.OfferResponse;
import ru.cyvezo.transport.api.models.info.RegionsListResponse;
import ru.cyvezo.transport.api.models.info.RegulationsResponse;
import ru.cyvezo.transport.api.models.map.MapResponse;
import ru.cyvezo.transport.api.models.map.MapsListResponse;
import ru.cyvezo.transport.api.models.news.NewsListResponse;
import ru.cyvezo.transport.api.models.news.NewsPinnedListResponse;
import ru.cyvezo.transport.api.models.news.NewsResponse;
import ru.cyvezo.transport.api.models.news.NewsTeaserResponse;
import ru.cyvezo.transport.api.models.operation.OperationResponse;
import ru.cyvezo.transport.api.models.operation.OperationsListResponse;
import ru.cyvezo.transport.api.models.paymethod.PaymethodRemoveRequestBody;
import ru.cyvezo.transport.api.models.paymethod.PaymethodsListResponse;
import ru.cyvezo.transport.api.models.profile.ProfileFieldResponse;
import ru.cyvezo.transport.api.models.profile.ProfileUpdateRequestBody;
import ru.cyvezo.transport.api.models.service.ServicesListResponse;
import ru.cyvezo.transport.api.models.session.LoginForFeaturesResponse;
import ru.cyvezo.transport.api.models.session.LoginRequestBody;
import ru.cyvezo.transport.api.models.session.LoginResponse;
import ru.cyvezo.transport.api.models.session.SignupConfirmRequestBody;
import ru.cyvezo.transport.api.models.session.SignupConfirmResponse;
import ru.cyvezo.transport.api.models.session.SignupRequestBody;
import ru.cyvezo.transport.api.models.ticket.TicketRequestBody;
import ru.cyvezo.transport.api.models.ticket.TicketResponse;
import ru.cyvezo.transport.api.models.trip.TripsListResponse;

public interface ApiService {
    // ==================== System ====================

    @GET("{region}/app/regulations")
    Object getRegulations(@Path("region") int region, Continuation<? super Response<RegulationsResponse>> continuation);

    /**
     * Like getRegulations, the path carries only the region, so nothing else selects the result
     * here. Note the singular contact segment.
     */
    @GET("{region}/app/contact")
    Object getContacts(@Path("region") int region, Continuation<? super Response<ContactsResponse>> continuation);

    /**
     * Region-only request, like the two above; the body type is OfferResponse.
     */
    @GET("{region}/app/offer")
    Object getOffer(@Path("region") int region, Continuation<? super Response<OfferResponse>> continuation);

    /**
     * mode and language are inserted as two plain path segments, so region 5, mode "m" and
     * language "en" give 5/about/m/en.
     */
    @GET("{region}/about/{mode}/{language}")
    Object getAbout(@Path("region") int region, @Path("mode") String mode, @Path("language") String language, Continuation<? super Response<AboutResponse>> continuation);

    /**
     * Same mode segment as getAbout, but token and signature replace language. This makes the path
     * one segment longer, which is what keeps the two routes apart.
     */
    @GET("{region}/about/{mode}/{token}/{signature}")
    Object getAuthorizedAbout(@Path("region") int region, @Path("mode") String mode, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<AboutResponse>> continuation);

    /**
     * The only path in this interface without a region prefix, so it can be called before any
     * region value is chosen.
     */
    @GET("regions/{language}")
    Object getRegions(@Path("language") String language, Continuation<? super Response<RegionsListResponse>> continuation);

    // ==================== Session ====================

    @POST("{region}/app/login")
    Object login(@Path("region") int region, @Body LoginRequestBody body, Continuation<? super Response<LoginResponse>> continuation);

    /**
     * Returns only the shared StatusResponse, while the separate confirm step below, on a deeper
     * path under the same prefix, has its own response type.
     */
    @POST("{region}/app/signup")
    Object signUp(@Path("region") int region, @Body SignupRequestBody body, Continuation<? super Response<StatusResponse>> continuation);

    /**
     * Uses the same region prefix as signUp but posts a different body type,
     * SignupConfirmRequestBody, to app/signup/confirm.
     */
    @POST("{region}/app/signup/confirm")
    Object confirmSignUp(@Path("region") int region, @Body SignupConfirmRequestBody body, Continuation<? super Response<SignupConfirmResponse>> continuation);

    /**
     * Posts to exactly the same URL with the same body type as login. Only the response model
     * differs, so the reply is deserialized into LoginForFeaturesResponse instead of
     * LoginResponse, and which model a caller gets depends solely on which method it calls.
     */
    @POST("{region}/app/login")
    Object loginForFeatures(@Path("region") int region, @Body LoginRequestBody body, Continuation<? super Response<LoginForFeaturesResponse>> continuation);

    // ==================== Maps & Banners ====================

    @GET("{region}/map/list/{language}")
    Object getMapsList(@Path("region") int region, @Path("language") String language, Continuation<? super Response<MapsListResponse>> continuation);

    /**
     * Has the same segment count as getMapsList; the literal list versus the integer id in the
     * third segment separates the routes. Region 2, id 7 and language "en" give 2/map/7/en.
     */
    @GET("{region}/map/{id}/{language}")
    Object getMap(@Path("region") int region, @Path("id") int id, @Path("language") String language, Continuation<? super Response<MapResponse>> continuation);

    /**
     * Token and signature replace the language segment of getMapsList, making this path one
     * segment longer.
     */
    @GET("{region}/map/list/{token}/{signature}")
    Object getAuthorizedMapsList(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<MapsListResponse>> continuation);

    /**
     * Same as getMap with language swapped for token and signature, giving 2/map/7/t/s for token t
     * and signature s.
     */
    @GET("{region}/map/{id}/{token}/{signature}")
    Object getAuthorizedMap(@Path("region") int region, @Path("id") int id, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<MapResponse>> continuation);

    /**
     * Banner lookup by integer id plus language, mirroring getMap's shape under banner.
     */
    @GET("{region}/banner/{id}/{language}")
    Object getBanner(@Path("region") int region, @Path("id") int id, @Path("language") String language, Continuation<? super Response<BannerResponse>> continuation);

    /**
     * Session form of getBanner, one segment longer.
     */
    @GET("{region}/banner/{id}/{token}/{signature}")
    Object getAuthorizedBanner(@Path("region") int region, @Path("id") int id, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<BannerResponse>> continuation);

    /**
     * The anonymous banner list is keyed by an integer map id, not by language. Region 2 and map 3
     * give 2/banner/list/3.
     */
    @GET("{region}/banner/list/{map}")
    Object getBannersByMap(@Path("region") int region, @Path("map") int map, Continuation<? super Response<BannersListResponse>> continuation);

    /**
     * Session banner list; its four segments after the region cannot be confused with
     * getBannersByMap's three.
     */
    @GET("{region}/banner/list/{token}/{signature}")
    Object getAuthorizedBannersList(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<BannersListResponse>> continuation);

    // ==================== Favorite Cards ====================

    @POST("{region}/favorite/add/{token}/{signature}")
    Object addFavoriteCard(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body FavoriteCardAddRequestBody body, Continuation<? super Response<StatusResponse>> continuation);

    /**
     * Removal is a POST with a body rather than an HTTP DELETE, so which favorite to remove
     * travels in FavoriteCardRemoveRequestBody, not in the path.
     */
    @POST("{region}/favorite/remove/{token}/{signature}")
    Object removeFavoriteCard(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body FavoriteCardRemoveRequestBody body, Continuation<? super Response<StatusResponse>> continuation);

    /**
     * GET on the same path that reorderFavoriteCards POSTs to. The HTTP method alone selects
     * reading the list versus submitting a new order.
     */
    @GET("{region}/favorite/list/{token}/{signature}")
    Object getFavoriteCards(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<FavoriteCardsListResponse>> continuation);

    /**
     * Sends the desired order in FavoriteCardsOrderRequestBody and only gets a StatusResponse
     * back, so callers must re-read the list to see the result.
     */
    @POST("{region}/favorite/list/{token}/{signature}")
    Object reorderFavoriteCards(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body FavoriteCardsOrderRequestBody body, Continuation<? super Response<StatusResponse>> continuation);

    /**
     * Edits also go through a POST body; the path names no card.
     */
    @POST("{region}/favorite/edit/{token}/{signature}")
    Object editFavoriteCard(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body FavoriteCardEditRequestBody body, Continuation<? super Response<StatusResponse>> continuation);

    // ==================== Profile ====================

    @GET("{region}/profile/{field}/{token}/{signature}")
    Object getProfileField(@Path("region") int region, @Path("field") String field, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<ProfileFieldResponse>> continuation);

    /**
     * Shares its path with getProfileField, so one field name is read with GET and written with
     * POST. field is a free-form string segment that nothing here validates.
     */
    @POST("{region}/profile/{field}/{token}/{signature}")
    Object updateProfileField(@Path("region") int region, @Path("field") String field, @Path("token") String token, @Path("signature") String signature, @Body ProfileUpdateRequestBody body, Continuation<? super Response<StatusResponse>> continuation);

    /**
     * Sits under card/profile rather than profile, so it cannot collide with getProfileField for
     * any field value.
     */
    @GET("{region}/card/profile/list/{token}/{signature}")
    Object getCardProfiles(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardProfileListResponse>> continuation);

    /**
     * Adds an integer id before the token, so the literal list segment in getCardProfiles and this
     * id share one position.
     */
    @GET("{region}/card/profile/{id}/{token}/{signature}")
    Object getCardProfile(@Path("region") int region, @Path("id") int id, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardProfileResponse>> continuation);

    // ==================== App ====================

    @GET("{region}/app/list/{token}/{signature}")
    Object getAppsList(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<AppsListResponse>> continuation);

    /**
     * As with other removals, the target is named in AppRemoveRequestBody and the reply is a bare
     * StatusResponse.
     */
    @POST("{region}/app/remove/{token}/{signature}")
    Object removeApp(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body AppRemoveRequestBody body, Continuation<? super Response<StatusResponse>> continuation);

    // ==================== Paymethods ====================

    @GET("{region}/paymethod/list/{token}/{signature}")
    Object getPaymethodsList(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<PaymethodsListResponse>> continuation);

    /**
     * Same remove-by-body pattern as removeApp, under paymethod.
     */
    @POST("{region}/paymethod/remove/{token}/{signature}")
    Object removePaymethod(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body PaymethodRemoveRequestBody body, Continuation<? super Response<StatusResponse>> continuation);

    // ==================== Trips ====================

    @GET("{region}/trip/list/{number}/{token}/{signature}")
    Object getTripsList(@Path("region") int region, @Path("number") String number, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<TripsListResponse>> continuation);

    // ==================== News ====================

    @GET("{region}/news/list/{id}/{limit}/{token}/{signature}")
    Object getNewsList(@Path("region") int region, @Path("id") int id, @Path("limit") int limit, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<NewsListResponse>> continuation);

    /**
     * Takes the same id and limit segments as getNewsList but ends in a map id instead of token
     * and signature. Region 1, id 0, limit 20 and map 3 give 1/news/list/0/20/3.
     */
    @GET("{region}/news/list/{id}/{limit}/{map}")
    Object getNewsListByMap(@Path("region") int region, @Path("id") int id, @Path("limit") int limit, @Path("map") int map, Continuation<? super Response<NewsListResponse>> continuation);

    /**
     * Pinned news for anonymous callers is keyed by map, with no language segment.
     */
    @GET("{region}/news/pinned/list/{map}")
    Object getPinnedNewsList(@Path("region") int region, @Path("map") int map, Continuation<? super Response<NewsPinnedListResponse>> continuation);

    /**
     * Session form of getPinnedNewsList; token and signature replace the map id.
     */
    @GET("{region}/news/pinned/list/{token}/{signature}")
    Object getAuthorizedPinnedNews(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<NewsPinnedListResponse>> continuation);

    /**
     * This path has as many segments as getNewsTeaserByLanguage. The literal teaser in the fourth
     * position is what separates a teaser request from a full item request.
     */
    @GET("{region}/news/{id}/{token}/{signature}")
    Object getNews(@Path("region") int region, @Path("id") int id, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<NewsResponse>> continuation);

    /**
     * Anonymous full item by id and language, one segment shorter than getNews.
     */
    @GET("{region}/news/{id}/{language}")
    Object getNewsByLanguage(@Path("region") int region, @Path("id") int id, @Path("language") String language, Continuation<? super Response<NewsResponse>> continuation);

    /**
     * Teaser form of getNews: the teaser segment sits between id and token, giving
     * 1/news/9/teaser/t/s for id 9.
     */
    @GET("{region}/news/{id}/teaser/{token}/{signature}")
    Object getNewsTeaser(@Path("region") int region, @Path("id") int id, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<NewsTeaserResponse>> continuation);

    /**
     * Anonymous teaser; language takes the place of token and signature.
     */
    @GET("{region}/news/{id}/teaser/{language}")
    Object getNewsTeaserByLanguage(@Path("region") int region, @Path("id") int id, @Path("language") String language, Continuation<? super Response<NewsTeaserResponse>> continuation);

    // ==================== FAQ ====================

    @GET("{region}/faq/list/{map}")
    Object getFaqListByMap(@Path("region") int region, @Path("map") int map, Continuation<? super Response<FaqListResponse>> continuation);

    /**
     * Session counterpart of getFaqListByMap; the path has one more segment and no map id.
     */
    @GET("{region}/faq/list/{token}/{signature}")
    Object getFaqList(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<FaqListResponse>> continuation);

    /**
     * Region 1, id 4 and language "en" give 1/faq/4/en.
     */
    @GET("{region}/faq/{id}/{language}")
    Object getFaq(@Path("region") int region, @Path("id") int id, @Path("language") String language, Continuation<? super Response<FaqResponse>> continuation);

    /**
     * Token and signature replace language, one segment longer than getFaq.
     */
    @GET("{region}/faq/{id}/{token}/{signature}")
    Object getAuthorizedFaq(@Path("region") int region, @Path("id") int id, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<FaqResponse>> continuation);

    // ==================== Ticket & Feedback ====================

    @POST("{region}/ticket/{token}/{signature}")
    Object postTicket(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body TicketRequestBody body, Continuation<? super Response<TicketResponse>> continuation);

    /**
     * Has the same number of segments as getAuthorizedFeedbackSubjects; only what fills the last
     * two differs, map and language versus token and signature.
     */
    @GET("{region}/feedback/subject/list/{map}/{language}")
    Object getFeedbackSubjects(@Path("region") int region, @Path("map") int map, @Path("language") String language, Continuation<? super Response<FeedbackSubjectsListResponse>> continuation);

    /**
     * Session subject list; shape matches the anonymous one above.
     */
    @GET("{region}/feedback/subject/list/{token}/{signature}")
    Object getAuthorizedFeedbackSubjects(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<FeedbackSubjectsListResponse>> continuation);

    /**
     * Same path shape and body type as postAuthorizedFeedback. The anonymous form identifies its
     * context only by map and language.
     */
    @POST("{region}/feedback/{map}/{language}")
    Object postFeedback(@Path("region") int region, @Path("map") int map, @Path("language") String language, @Body FeedbackRequestBody body, Continuation<? super Response<FeedbackResponse>> continuation);

    /**
     * Session feedback sends the same FeedbackRequestBody, and its reply is the same
     * FeedbackResponse type.
     */
    @POST("{region}/feedback/{token}/{signature}")
    Object postAuthorizedFeedback(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body FeedbackRequestBody body, Continuation<? super Response<FeedbackResponse>> continuation);

    // ==================== Operations ====================

    @GET("{region}/operation/list/{id}/{limit}/{token}/{signature}")
    Object getOperations(@Path("region") int region, @Path("id") int id, @Path("limit") int limit, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<OperationsListResponse>> continuation);

    /**
     * Single operation by integer id. Unlike getOperations, no limit follows the id and the path
     * has no list segment.
     */
    @GET("{region}/operation/{id}/{token}/{signature}")
    Object getOperation(@Path("region") int region, @Path("id") int id, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<OperationResponse>> continuation);

    /**
     * Inserts a number string before id and limit, giving eight segments against seven for
     * getOperations. Region 1, number "A1", id 0, limit 10, token t and signature s give
     * 1/operation/list/A1/0/10/t/s.
     */
    @GET("{region}/operation/list/{number}/{id}/{limit}/{token}/{signature}")
    Object getOperationsByNumber(@Path("region") int region, @Path("number") String number, @Path("id") int id, @Path("limit") int limit, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<OperationsListResponse>> continuation);

    // ==================== Services ====================

    @GET("{region}/service/list/{language}")
    Object getServicesList(@Path("region") int region, @Path("language") String language, Continuation<? super Response<ServicesListResponse>> continuation);

    /**
     * Session form of getServicesList; token and signature replace language.
     */
    @GET("{region}/service/list/{token}/{signature}")
    Object getAuthorizedServicesList(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<ServicesListResponse>> continuation);

    // ==================== Cards ====================

    @GET("{region}/card/list/{token}/{signature}")
    Object getCardList(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardListResponse>> continuation);

    /**
     * number is a String, so leading zeros and non-digit characters are sent as given.
     */
    @GET("{region}/card/data/{number}/{token}/{signature}")
    Object getCardData(@Path("region") int region, @Path("number") String number, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardDataResponse>> continuation);

    /**
     * updated is an extra string segment between number and token; getCardData is the same request
     * without it, one segment shorter.
     */
    @GET("{region}/card/data/{number}/{updated}/{token}/{signature}")
    Object getCardDataUpdated(@Path("region") int region, @Path("number") String number, @Path("updated") String updated, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardDataResponse>> continuation);

    /**
     * The card and its new status travel in CardStatusRequestBody; the path carries only region
     * and session.
     */
    @POST("{region}/card/status/{token}/{signature}")
    Object changeCardStatus(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body CardStatusRequestBody body, Continuation<? super Response<CardStatusResponse>> continuation);

    /**
     * card is a string segment, as in syncCard and getCardState.
     */
    @GET("{region}/card/options/{card}/{token}/{signature}")
    Object getCardOptions(@Path("region") int region, @Path("card") String card, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardOptionsResponse>> continuation);

    /**
     * name is inserted as a single encoded segment under card/field.
     */
    @GET("{region}/card/field/{name}/{token}/{signature}")
    Object getCardField(@Path("region") int region, @Path("name") String name, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardFieldResponse>> continuation);

    /**
     * type is an int and data a string, both placed before the session segments.
     * getCardKeysBySector is the same request with a sector segment appended after data.
     */
    @GET("{region}/card/keys/{type}/{data}/{token}/{signature}")
    Object getCardKeys(@Path("region") int region, @Path("type") int type, @Path("data") String data, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardKeysResponse>> continuation);

    /**
     * Eight segments against seven for getCardKeys; sector is a String, not an int.
     */
    @GET("{region}/card/keys/{type}/{data}/{sector}/{token}/{signature}")
    Object getCardKeysBySector(@Path("region") int region, @Path("type") int type, @Path("data") String data, @Path("sector") String sector, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardKeysResponse>> continuation);

    /**
     * Issuing goes through a POST body and returns a dedicated CardIssueResponse rather than a
     * bare StatusResponse.
     */
    @POST("{region}/card/issue/{token}/{signature}")
    Object issueCard(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body CardIssueRequestBody body, Continuation<? super Response<CardIssueResponse>> continuation);

    /**
     * Purchase details travel in CardPurchaseRequestBody; the reply type is CardPurchaseResponse.
     */
    @POST("{region}/card/purchase/{token}/{signature}")
    Object purchaseCard(@Path("region") int region, @Path("token") String token, @Path("signature") String signature, @Body CardPurchaseRequestBody body, Continuation<? super Response<CardPurchaseResponse>> continuation);

    /**
     * Although named sync, this is a GET with no body; only the card string and session go in the
     * path.
     */
    @GET("{region}/card/sync/{card}/{token}/{signature}")
    Object syncCard(@Path("region") int region, @Path("card") String card, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardSyncResponse>> continuation);

    /**
     * Unlike the card-string lookups around it, this takes an integer id.
     */
    @GET("{region}/card/color/{id}/{token}/{signature}")
    Object getCardColor(@Path("region") int region, @Path("id") int id, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardColorResponse>> continuation);

    /**
     * Same shape as syncCard and getCardOptions, keyed by the card string, returning
     * CardStateResponse.
     */
    @GET("{region}/card/state/{card}/{token}/{signature}")
    Object getCardState(@Path("region") int region, @Path("card") String card, @Path("token") String token, @Path("signature") String signature, Continuation<? super Response<CardStateResponse>> continuation);
}
