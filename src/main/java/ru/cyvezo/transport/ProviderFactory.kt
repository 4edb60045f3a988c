/*
 * Builds, on demand, the objects of the transport app's dependency graph. These range from the
 * OkHttp and Retrofit network stack, the Room database and the libsodium wrapper up to request
 * objects, data sources, repositories and a registry of workers. A single ProviderFactory class
 * covers all of them: each instance holds a TransportComponent and a fixed index, and get()
 * switches on that index to choose what to construct. Dependencies are never built inline; every
 * case asks the matching provider on the component and casts the result, so whether an object is
 * shared or rebuilt is decided by those providers. Valid indices are 0 to 99 and 100 to 102,
 * grouped by hundreds in the outer when.
 */
package ru.cyvezo.transport

import network.AboutApi as LoginRequest
import network.AboutApiImpl as LoginRequestImpl
import network.RegulationsApi as ProfileRequest
import network.RegulationsApiImpl as ProfileRequestImpl
import network.OfferApi as SignupConfirmRequest
import network.OfferApiImpl as SignupConfirmRequestImpl
import network.ContactsApi as SignupRequest
import network.ContactsApiImpl as SignupRequestImpl

import app.banners.BannerRequest
import app.banners.BannerRemote as BannerRequestImpl
import app.banners.BannersListRequest
import app.banners.BannersListRemote as BannersListRequestImpl

import app.card.api.CardColorSource as CardColorRequest
import app.card.api.CardColorRemote as CardColorRequestImpl
import app.card.api.CardDataSource as CardDataRequest
import app.card.api.CardDataRemote as CardDataRequestImpl
import app.card.api.CardFieldSource as CardFieldRequest
import app.card.api.CardFieldRemote as CardFieldRequestImpl
import app.card.api.CardIssueSource as CardIssueRequest
import app.card.api.CardIssueRemote as CardIssueRequestImpl
import app.card.api.CardKeysSource as CardKeysRequest
import app.card.api.CardKeysRemote as CardKeysRequestImpl
import app.card.api.CardListSource as CardListRequest
import app.card.api.CardListRemote as CardListRequestImpl
import app.card.api.CardOptionsSource as CardOptionsRequest
import app.card.api.CardOptionsRemote as CardOptionsRequestImpl
import app.card.api.CardProfileSource as CardProfileRequest
import app.card.api.CardProfileRepository as CardProfileRequestImpl
import app.card.api.CardPurchaseSource as CardPurchaseRequest
import app.card.api.CardPurchaseRepository as CardPurchaseRequestImpl
import app.card.api.CardProfileListSource as CardSettingsRequest
import app.card.api.CardProfileListRemote as CardSettingsRequestImpl
import app.card.api.CardStateSource as CardStateRequest
import app.card.api.CardStateRepository as CardStateRequestImpl
import app.card.api.CardStatusSource as CardStatusRequest
import app.card.api.CardStatusRepository as CardStatusRequestImpl
import app.card.api.CardSyncSource as CardSyncRequest
import app.card.api.CardSyncRepository as CardSyncRequestImpl

import app.analytics2.KeyExchange as CryptoHelper

import app.account.flow.CipherStream as AccountDataSource
import services.InfoHelperImpl as AccountDataSourceImpl
import app.account.flow.SignupRequests as AuthDataSource
import app.account.flow.BannersDataSource
import app.account.flow.BannersRepository as BannersDataSourceImpl
import app.account.flow.CardHelper as CardDataSource
import app.account.flow.CardRepository as CardDataSourceImpl
import app.account.flow.FaqHelper as FaqDataSource
import app.account.flow.FaqFetcher as FaqDataSourceImpl
import app.account.flow.FavoriteCardsSource as FavoriteCardsDataSource
import app.account.flow.FavoriteCardsRepository as FavoriteCardsDataSourceImpl
import app.account.flow.FeedbackHelper as FeedbackDataSource
import app.account.flow.FeedbackRepository as FeedbackDataSourceImpl
import app.account.flow.MapsRepository as MapsDataSource
import app.account.flow.MapsRepository as MapsDataSourceImpl
import app.account.flow.NewsApi as NewsDataSource
import app.account.flow.NewsRepository as NewsDataSourceImpl
import app.account.flow.ApiService2 as OperationsDataSource
import app.account.flow.OperationRepository as OperationsDataSourceImpl
import app.account.flow.PaymethodsHelper as PaymentMethodsDataSource
import app.account.flow.PaymethodsHelperImpl as PaymentMethodsDataSourceImpl
import app.account.flow.ProfileService as ProfileDataSource
import app.account.flow.ProfileFieldRepository as ProfileDataSourceImpl
import app.account.flow.RegionsRequestHolder as RegionsDataSource
import app.account.flow.SessionHelper as RequestExecutor
import app.account.flow.LoginGatedSessionHelper as RequestExecutorImpl
import app.account.flow.ChunkSource as ServicesDataSource
import app.account.flow.ServicesRepository as ServicesDataSourceImpl
import app.account.flow.LoginHelper as SessionDataSource
import app.account.flow.RecordSink as TicketsDataSource
import app.account.flow.TicketRequester as TicketsDataSourceImpl
import app.account.flow.TripsSource as TripsDataSource
import app.account.flow.TripsRepository as TripsDataSourceImpl
import app.account.flow.CardApiProvider as VirtualCardDataSource
import app.account.flow.CardApi as VirtualCardDataSourceImpl

import app.account.flow.FaqRequest as FaqItemRequest
import app.faq.FaqRemote as FaqItemRequestImpl
import app.account.flow.FaqListRequest
import app.faq.FaqListRemote as FaqListRequestImpl

import favorite.FavoriteAddService as FavoriteCardAddRequest
import favorite.FavoriteAddImpl as FavoriteCardAddRequestImpl
import favorite.FavoriteCardEditRequest
import favorite.FavoriteEditImpl as FavoriteCardEditRequestImpl
import favorite.FavoriteCardRemoveRequest
import favorite.FavoriteRemoveImpl as FavoriteCardRemoveRequestImpl
import favorite.FavoriteCardsListRequest
import favorite.FavoriteListImpl as FavoriteCardsListRequestImpl
import favorite.FavoriteCardsOrderRequest
import favorite.FavoriteOrderImpl as FavoriteCardsOrderRequestImpl

import app.account.flow.FeedbackSubjectsRequest as FeedbackCardRequest
import app.feedback.FeedbackSubjectsRemote as FeedbackCardRequestImpl
import app.account.flow.FeedbackSendRequest as FeedbackLetterRequest
import app.feedback.FeedbackSendRemote as FeedbackLetterRequestImpl

import app.maps2.MapRequest
import app.maps2.MapApiSource as MapRequestImpl
import app.maps2.MapsListRequest
import app.maps2.MapsListApiSource as MapsListRequestImpl

import network.ApiInterceptor

import app.news.remote.NewsItemSource as NewsItemRequest
import app.news.remote.NewsItemSource as NewsItemRequestImpl
import app.news.remote.NewsListSource as NewsListRequest
import app.news.remote.NewsListSource as NewsListRequestImpl
import app.news.remote.NewsTeaserSource as NewsTeaserRequest
import app.news.remote.NewsTeaserSource as NewsTeaserRequestImpl
import app.news.remote.PinnedNewsSource as PinnedNewsRequest
import app.news.remote.PinnedNewsSource as PinnedNewsRequestImpl

import app.continuation.OperationDataSource as OperationRequest
import app.continuation.OperationDataSource as OperationRequestImpl
import app.continuation.OperationsListDataSource as OperationsListRequest
import app.continuation.OperationsListDataSource as OperationsListRequestImpl

import app.account.flow.PaymethodRemoveRequest as PassListRequest
import app.paymethods.PaymethodRemoveRemote as PassListRequestImpl
import app.account.flow.PaymethodsListRequest as PaymentMethodsRequest
import app.paymethods.PaymethodsListRemote as PaymentMethodsRequestImpl

import app.profile.ProfileFieldRequest
import app.profile.ProfileFieldFetcher as ProfileFieldRequestImpl
import app.profile.ProfileFieldUpdateRequest as ProfileUpdateRequest
import app.profile.ProfileFieldUpdater as ProfileUpdateRequestImpl

import app.regions.RegionsListRequest as RegionsRequest
import app.regions.RegionsFetcher as RegionsRequestImpl

import app.card.sync.CompanyInfo as AccountRepository
import app.card.sync.AuthGateway as AuthRepository
import app.card.sync.BannerRepository
import workers.CardWorker as CardRepository
import repository.CipurseHelper
import repository.CipurseWorker
import app.card.sync.FaqRepository
import app.card.sync.FavoriteCardsHolder as FavoriteCardsRepository
import app.card.sync.FeedbackHolder as FeedbackRepository
import app.card.sync.MapRepository
import app.card.sync.MapRepositoryImpl
import app.card.sync.MifareUtils
import app.card.sync.NewsRepository
import app.card.sync.OperationsHolder as OperationsRepository
import app.card.sync.PaymethodsLoader as PaymentMethodsRepository
import app.card.sync.ProfileHelperHolder as ProfileRepository
import app.card.sync.ServicesSource as ServicesRepository
import app.card.sync.SyncWriter as SyncRepository
import app.card.sync.TicketCache as TicketsRepository
import app.card.sync.TripsHolder as TripsRepository
import app.card.sync.HelperBundle as VirtualCardRepository

import services.ServicesListRequest as ServiceListRequest
import services.ServiceListRepository as ServiceListRequestImpl

import app.auth.SignupConfirmRequest as AuthConfirmRequest
import app.auth.SignupConfirmRepository as AuthConfirmRequestImpl
import app.auth.SignupRequest as AuthRequest
import app.auth.SignupRepository as AuthRequestImpl
import app.auth.AuthRepository as SessionApi
import app.auth.AuthRepositoryImpl as SessionApiImpl

import app.account.flow.TicketRequest as TicketsRequest
import app.tickets.TicketRemote as TicketsRequestImpl

import app.trips.TripsListRequest
import app.trips.TripsListRemote as TripsListRequestImpl

import app.account.flow.AppRemoveRequest as VirtualCardUpdateRequest
import app.apps.AppRemoveRemote as VirtualCardUpdateRequestImpl
import app.account.flow.AppsListRequest as VirtualCardsRequest
import app.apps.AppsListRemote as VirtualCardsRequestImpl

import androidx.room.Room

import com.google.gson.GsonBuilder
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid

import dagger.internal.Provider

import java.util.concurrent.TimeUnit

import okhttp3.Dispatcher
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.cache.AppDatabase
import ru.cyvezo.transport.utils.MigrationHelperImpl
import ru.cyvezo.transport.virtualcard.VirtualCipurseAPDUWorkerImpl
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorkerImpl
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorkerImpl_Factory
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorkerImpl_MembersInjector
import ru.cyvezo.transport.virtualcard.VirtualCipurseCryptoWorker
import ru.cyvezo.transport.virtualcard.VirtualCipurseCryptoWorkerImpl

/**
 * The same class acts as the provider for objects of unrelated types, and T is only what the
 * caller expects back. component is the single source of every dependency. providerIndex is fixed
 * at construction, so one instance always yields the same kind of object.
 */
class ProviderFactory<T>(
    @JvmField val component: TransportComponent,
    val providerIndex: Int
) : Provider<T> {
    /**
     * get() first divides providerIndex by 100 to pick a group, then matches the full index inside
     * it; for example 101 / 100 = 1 selects the second group, where 101 builds the APDU worker.
     * Integer division truncates toward zero, so -5 lands in group 0 and reaches that group's
     * else, while 250 gives 2 and reaches the outer else; each unknown index ends in an
     * AssertionError carrying the index. The closing as T is unchecked, so a mismatch with T shows
     * up as ClassCastException where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (providerIndex / 100) {
        // Group 0 covers indices 0 to 99: the shared infrastructure (API service, Retrofit,
        // OkHttp, crypto, database) and one block per feature, each built from a repository, a
        // data source and the request objects under it.
        0 -> {
            when (providerIndex) {
                // Index 0 wraps this factory and the group number 0 in an IndexedReference instead
                // of building a graph object; index 100 does the same with 1.
                0 -> IndexedReference(this, 0)
                // Collects seventeen repository providers plus the virtual CIPURSE card worker
                // into one WorkerRegistry. Arguments are evaluated left to right, so the providers
                // are asked in the listed order, and a provider returning the wrong type throws
                // ClassCastException before the registry is created.
                1 -> WorkerRegistry(
                    component.accountRepositoryProvider.get() as AccountRepository,
                    component.authRepositoryProvider.get() as AuthRepository,
                    component.mapRepositoryProvider.get() as MapRepository,
                    component.newsRepositoryProvider.get() as NewsRepository,
                    component.faqRepositoryProvider.get() as FaqRepository,
                    component.profileRepositoryProvider.get() as ProfileRepository,
                    component.cardRepositoryProvider.get() as CardRepository,
                    component.operationsRepositoryProvider.get() as OperationsRepository,
                    component.favoriteCardsRepositoryProvider.get() as FavoriteCardsRepository,
                    component.syncRepositoryProvider.get() as SyncRepository,
                    component.paymentMethodsRepositoryProvider.get() as PaymentMethodsRepository,
                    component.virtualCardRepositoryProvider.get() as VirtualCardRepository,
                    component.feedbackRepositoryProvider.get() as FeedbackRepository,
                    component.servicesRepositoryProvider.get() as ServicesRepository,
                    component.bannerRepositoryProvider.get() as BannerRepository,
                    component.tripsRepositoryProvider.get() as TripsRepository,
                    component.virtualCipurseCardWorkerProvider.get() as VirtualCipurseCardWorker,
                    component.ticketsRepositoryProvider.get() as TicketsRepository
                )
                // The account repository needs only its data source; everything network-related
                // reaches it through that one dependency.
                2 -> AccountRepository(component.accountDataSourceProvider.get() as AccountDataSource)
                // Arguments are positional: executor, then login, signup, profile and
                // signup-confirm requests. That order differs from cases 13 to 16, so the case
                // numbering says nothing about parameter positions; each argument has its own
                // type, so a misplaced one fails to compile.
                3 -> AccountDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.loginRequestProvider.get() as LoginRequest,
                    component.signupRequestProvider.get() as SignupRequest,
                    component.profileRequestProvider.get() as ProfileRequest,
                    component.signupConfirmRequestProvider.get() as SignupConfirmRequest
                )
                // The request executor is built around the session data source alone; the data
                // sources further down each receive a RequestExecutor from requestExecutorProvider
                // next to their own requests.
                4 -> RequestExecutorImpl(component.sessionDataSourceProvider.get() as SessionDataSource)
                // Obtaining a session data source requires the session API, and with it the API
                // service, the crypto helper and the migration helper, to be obtainable first.
                5 -> SessionDataSource(component.sessionApiProvider.get() as SessionApi)
                // The crypto helper is requested here and again for the migration helper in case
                // 12; whether both receive one instance depends on cryptoHelperProvider.
                6 -> SessionApiImpl(
                    component.apiServiceProvider.get() as ApiService,
                    component.cryptoHelperProvider.get() as CryptoHelper,
                    component.migrationHelperProvider.get() as MigrationHelperImpl
                )
                7 -> {
                    // The Retrofit instance supplies the base URL, client and Gson converter used
                    // by the proxy below.
                    val retrofit = component.retrofitProvider.get() as Retrofit
                    // create returns a proxy implementing ApiService whose annotated methods
                    // become HTTP calls through that Retrofit instance.
                    retrofit.create(ApiService::class.java)
                }
                // Retrofit setup: JSON goes through Gson, calls go through the OkHttp client from
                // okHttpClientProvider, and the base URL comes from apiBaseUrl.
                8 -> {
                    val client = component.okHttpClientProvider.get() as OkHttpClient
                    // A plain GsonBuilder keeps Gson's defaults, such as leaving null fields out
                    // of serialized JSON.
                    val gson = GsonBuilder().create()
                    // If building throws any Exception, a second builder is used with the same
                    // converter and base URL but no client, so Retrofit creates its own default
                    // OkHttpClient without the timeouts, dispatcher or ApiInterceptor set up in
                    // case 9. An exception from that second build is not caught and leaves get().
                    try {
                        Retrofit.Builder()
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .baseUrl(apiBaseUrl)
                            .build()
                    } catch (e: Exception) {
                        // Build again without the configured client
                        Retrofit.Builder()
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .baseUrl(apiBaseUrl)
                            .build()
                    }
                }
                // HTTP client with a 15-second limit for connecting, reading and writing (15000 ms
                // each), at most five concurrent asynchronous requests, and ApiInterceptor applied
                // to each call.
                9 -> {
                    // A new Dispatcher is created on every call, so the limit of five holds per
                    // client built here, not across clients.
                    val dispatcher = Dispatcher()
                    // maxRequests caps calls made with enqueue; further calls wait in the
                    // dispatcher's queue, while synchronous execute() calls are not counted
                    // against it.
                    dispatcher.maxRequests = 5
                    // Registered with addInterceptor, the interceptor runs as an application
                    // interceptor: once per call, seeing the request before redirects and retries.
                    val interceptor = ApiInterceptor()
                    // Only ExceptionInInitializerError is caught; in that case a client with
                    // OkHttp's defaults is returned: 10-second timeouts, the default dispatcher
                    // and no ApiInterceptor. Other exceptions propagate out of get().
                    try {
                        OkHttpClient.Builder()
                            .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                            .readTimeout(15000L, TimeUnit.MILLISECONDS)
                            .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                            .dispatcher(dispatcher)
                            .addInterceptor(interceptor)
                            .build()
                    } catch (e: ExceptionInInitializerError) {
                        // Fall back to a default client
                        OkHttpClient.Builder().build()
                    }
                }
                // The crypto helper's only dependency is the LazySodiumAndroid instance from
                // lazySodiumProvider.
                10 -> CryptoHelper(component.lazySodiumProvider.get() as LazySodiumAndroid)
                // SodiumAndroid binds to the native libsodium library and LazySodiumAndroid adds
                // the higher-level API on top; if the native library cannot be loaded,
                // construction fails here.
                11 -> LazySodiumAndroid(SodiumAndroid())
                // The migration helper depends on nothing but the crypto helper.
                12 -> MigrationHelperImpl(component.cryptoHelperProvider.get() as CryptoHelper)
                // Cases 13 to 16 each wrap the API service in one request object and differ only
                // in the class built.
                13 -> LoginRequestImpl(component.apiServiceProvider.get() as ApiService)
                14 -> SignupRequestImpl(component.apiServiceProvider.get() as ApiService)
                15 -> ProfileRequestImpl(component.apiServiceProvider.get() as ApiService)
                16 -> SignupConfirmRequestImpl(component.apiServiceProvider.get() as ApiService)
                // The auth repository combines a session data source, the same type the request
                // executor is built from, with the auth data source.
                17 -> AuthRepository(
                    component.sessionDataSourceProvider.get() as SessionDataSource,
                    component.authDataSourceProvider.get() as AuthDataSource
                )
                // Signup and signup confirmation are passed in that order.
                18 -> AuthDataSource(
                    component.authRequestProvider.get() as AuthRequest,
                    component.authConfirmRequestProvider.get() as AuthConfirmRequest
                )
                19 -> AuthRequestImpl(component.apiServiceProvider.get() as ApiService)
                // Unlike the other request classes here, which take only the API service, signup
                // confirmation also receives the crypto helper.
                20 -> AuthConfirmRequestImpl(
                    component.apiServiceProvider.get() as ApiService,
                    component.cryptoHelperProvider.get() as CryptoHelper
                )
                // The map repository joins the regions and maps data sources with the map DAO of
                // the app database.
                21 -> {
                    val regionsDataSource = component.regionsDataSourceProvider.get() as RegionsDataSource
                    val mapsDataSource = component.mapsDataSourceProvider.get() as MapsDataSource
                    // mapDao() is taken from whichever AppDatabase the provider returns, so the
                    // DAO works on that database instance.
                    val database = component.appDatabaseProvider.get() as AppDatabase
                    MapRepositoryImpl(regionsDataSource, mapsDataSource, database.mapDao())
                }
                // The regions data source holds only its list request, with no request executor,
                // unlike the maps data source below.
                22 -> RegionsDataSource(component.regionsRequestProvider.get() as RegionsRequest)
                23 -> RegionsRequestImpl(component.apiServiceProvider.get() as ApiService)
                // The maps data source takes the executor, then the maps list request, then the
                // single map request.
                24 -> MapsDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.mapsListRequestProvider.get() as MapsListRequest,
                    component.mapRequestProvider.get() as MapRequest
                )
                25 -> MapsListRequestImpl(component.apiServiceProvider.get() as ApiService)
                26 -> MapRequestImpl(component.apiServiceProvider.get() as ApiService)
                // Room database stored under the name app_db and opened with the application
                // context. fallbackToDestructiveMigration means that when the stored schema
                // version has no migration path to the current one, Room drops and recreates the
                // tables, so the data behind the map, news, FAQ, card profile, sync and banner
                // DAOs is lost instead of the open failing. build() does not open the file; Room
                // opens it on first use.
                27 -> Room.databaseBuilder(
                    component.applicationContextModule.provideContext(),
                    AppDatabase::class.java,
                    "app_db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                28 -> {
                    // The news repository follows the same pattern as maps: remote data source
                    // plus a DAO from the database.
                    val newsDataSource = component.newsDataSourceProvider.get() as NewsDataSource
                    val database = component.appDatabaseProvider.get() as AppDatabase
                    NewsRepository(newsDataSource, database.newsDao())
                }
                // Four requests follow the executor: list, pinned, single item and teaser, in that
                // order.
                29 -> NewsDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.newsListRequestProvider.get() as NewsListRequest,
                    component.pinnedNewsRequestProvider.get() as PinnedNewsRequest,
                    component.newsItemRequestProvider.get() as NewsItemRequest,
                    component.newsTeaserRequestProvider.get() as NewsTeaserRequest
                )
                // Cases 30 to 33 each wrap the API service in one news request object.
                30 -> NewsListRequestImpl(component.apiServiceProvider.get() as ApiService)
                31 -> PinnedNewsRequestImpl(component.apiServiceProvider.get() as ApiService)
                32 -> NewsItemRequestImpl(component.apiServiceProvider.get() as ApiService)
                33 -> NewsTeaserRequestImpl(component.apiServiceProvider.get() as ApiService)
                // The FAQ repository also pairs its remote data source with a DAO from the shared
                // database.
                34 -> {
                    val faqDataSource = component.faqDataSourceProvider.get() as FaqDataSource
                    val database = component.appDatabaseProvider.get() as AppDatabase
                    FaqRepository(faqDataSource, database.faqDao())
                }
                // The executor comes first, then the FAQ list request, then the single item
                // request.
                35 -> FaqDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.faqListRequestProvider.get() as FaqListRequest,
                    component.faqItemRequestProvider.get() as FaqItemRequest
                )
                36 -> FaqListRequestImpl(component.apiServiceProvider.get() as ApiService)
                37 -> FaqItemRequestImpl(component.apiServiceProvider.get() as ApiService)
                38 -> ProfileRepository(component.profileDataSourceProvider.get() as ProfileDataSource)
                // Two ProfileFieldRequest and two ProfileUpdateRequest objects come from separate
                // providers. Cases 40 and 41 build identical field requests and 42 and 43
                // identical update requests, so within each pair only the provider used tells them
                // apart.
                39 -> ProfileDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.profileFieldRequestProvider.get() as ProfileFieldRequest,
                    component.extraProfileFieldRequestProvider.get() as ProfileFieldRequest,
                    component.profileUpdateRequestProvider.get() as ProfileUpdateRequest,
                    component.extraProfileUpdateRequestProvider.get() as ProfileUpdateRequest
                )
                // Same class and argument as the case that follows.
                40 -> ProfileFieldRequestImpl(component.apiServiceProvider.get() as ApiService)
                41 -> ProfileFieldRequestImpl(component.apiServiceProvider.get() as ApiService)
                // Same class and argument as the case that follows.
                42 -> ProfileUpdateRequestImpl(component.apiServiceProvider.get() as ApiService)
                43 -> ProfileUpdateRequestImpl(component.apiServiceProvider.get() as ApiService)
                // The card repository takes its data source, MifareUtils, CipurseHelper,
                // CipurseWorker and the virtual CIPURSE card worker; that worker provider is also
                // used by the registry in case 1 and the APDU worker in case 101.
                44 -> CardRepository(
                    component.cardDataSourceProvider.get() as CardDataSource,
                    component.mifareUtilsProvider.get() as MifareUtils,
                    component.cipurseHelperProvider.get() as CipurseHelper,
                    component.cipurseWorkerProvider.get() as CipurseWorker,
                    component.virtualCipurseCardWorkerProvider.get() as VirtualCipurseCardWorker
                )
                // Fourteen positional arguments: the executor, then thirteen card requests. Their
                // order (keys, state, options, purchase, ...) does not follow cases 46 to 58,
                // where options is built last, so a change here must track the constructor's
                // parameter order rather than the case numbers.
                45 -> CardDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.cardKeysRequestProvider.get() as CardKeysRequest,
                    component.cardStateRequestProvider.get() as CardStateRequest,
                    component.cardOptionsRequestProvider.get() as CardOptionsRequest,
                    component.cardPurchaseRequestProvider.get() as CardPurchaseRequest,
                    component.cardSyncRequestProvider.get() as CardSyncRequest,
                    component.cardIssueRequestProvider.get() as CardIssueRequest,
                    component.cardStatusRequestProvider.get() as CardStatusRequest,
                    component.cardListRequestProvider.get() as CardListRequest,
                    component.cardDataRequestProvider.get() as CardDataRequest,
                    component.cardFieldRequestProvider.get() as CardFieldRequest,
                    component.cardColorRequestProvider.get() as CardColorRequest,
                    component.cardProfileRequestProvider.get() as CardProfileRequest,
                    component.cardSettingsRequestProvider.get() as CardSettingsRequest
                )
                // Cases 46 to 58 each build one card request around the API service and nothing
                // else.
                46 -> CardKeysRequestImpl(component.apiServiceProvider.get() as ApiService)
                47 -> CardStateRequestImpl(component.apiServiceProvider.get() as ApiService)
                48 -> CardProfileRequestImpl(component.apiServiceProvider.get() as ApiService)
                49 -> CardPurchaseRequestImpl(component.apiServiceProvider.get() as ApiService)
                50 -> CardSyncRequestImpl(component.apiServiceProvider.get() as ApiService)
                51 -> CardIssueRequestImpl(component.apiServiceProvider.get() as ApiService)
                52 -> CardStatusRequestImpl(component.apiServiceProvider.get() as ApiService)
                53 -> CardListRequestImpl(component.apiServiceProvider.get() as ApiService)
                54 -> CardDataRequestImpl(component.apiServiceProvider.get() as ApiService)
                55 -> CardFieldRequestImpl(component.apiServiceProvider.get() as ApiService)
                56 -> CardColorRequestImpl(component.apiServiceProvider.get() as ApiService)
                57 -> CardSettingsRequestImpl(component.apiServiceProvider.get() as ApiService)
                58 -> CardOptionsRequestImpl(component.apiServiceProvider.get() as ApiService)
                // MifareUtils is returned as it is, with no constructor call, so every get() for
                // index 59 yields the same object.
                59 -> MifareUtils
                // CipurseHelper and CipurseWorker below are created with no dependencies, as new
                // objects on each call.
                60 -> CipurseHelper()
                61 -> CipurseWorker()
                // Built in two steps: the generated factory creates the worker with no arguments,
                // then the members injector sets its card profile DAO. The worker is returned only
                // after the injection, so callers never receive it without the DAO.
                62 -> {
                    val worker: VirtualCipurseCardWorkerImpl = VirtualCipurseCardWorkerImpl_Factory.newInstance()
                    val database = component.appDatabaseProvider.get() as AppDatabase
                    VirtualCipurseCardWorkerImpl_MembersInjector.injectCardProfileDao(worker, database.cardProfileDao())
                    worker
                }
                // The operations repository wraps only its data source.
                63 -> OperationsRepository(component.operationsDataSourceProvider.get() as OperationsDataSource)
                // The data source takes the executor, the single-operation request and the
                // operations list request, in that order.
                64 -> OperationsDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.operationRequestProvider.get() as OperationRequest,
                    component.operationsListRequestProvider.get() as OperationsListRequest
                )
                65 -> OperationRequestImpl(component.apiServiceProvider.get() as ApiService)
                66 -> OperationsListRequestImpl(component.apiServiceProvider.get() as ApiService)
                67 -> FavoriteCardsRepository(component.favoriteCardsDataSourceProvider.get() as FavoriteCardsDataSource)
                // Six arguments: the executor, then the list, order, add, edit and remove
                // requests, matching the order of cases 69 to 73.
                68 -> FavoriteCardsDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.favoriteCardsListRequestProvider.get() as FavoriteCardsListRequest,
                    component.favoriteCardsOrderRequestProvider.get() as FavoriteCardsOrderRequest,
                    component.favoriteCardAddRequestProvider.get() as FavoriteCardAddRequest,
                    component.favoriteCardEditRequestProvider.get() as FavoriteCardEditRequest,
                    component.favoriteCardRemoveRequestProvider.get() as FavoriteCardRemoveRequest
                )
                69 -> FavoriteCardsListRequestImpl(component.apiServiceProvider.get() as ApiService)
                70 -> FavoriteCardsOrderRequestImpl(component.apiServiceProvider.get() as ApiService)
                71 -> FavoriteCardAddRequestImpl(component.apiServiceProvider.get() as ApiService)
                72 -> FavoriteCardEditRequestImpl(component.apiServiceProvider.get() as ApiService)
                73 -> FavoriteCardRemoveRequestImpl(component.apiServiceProvider.get() as ApiService)
                // The sync repository has no remote data source or request executor; it works only
                // through the sync DAO of the app database.
                74 -> {
                    val database = component.appDatabaseProvider.get() as AppDatabase
                    SyncRepository(database.syncDao())
                }
                75 -> PaymentMethodsRepository(component.paymentMethodsDataSourceProvider.get() as PaymentMethodsDataSource)
                // The executor comes first, followed by the two request objects built in cases 77
                // and 78.
                76 -> PaymentMethodsDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.paymentMethodsRequestProvider.get() as PaymentMethodsRequest,
                    component.passListRequestProvider.get() as PassListRequest
                )
                77 -> PaymentMethodsRequestImpl(component.apiServiceProvider.get() as ApiService)
                78 -> PassListRequestImpl(component.apiServiceProvider.get() as ApiService)
                // The virtual card repository receives a request executor directly as well as
                // through its data source, both from requestExecutorProvider.
                79 -> VirtualCardRepository(
                    component.virtualCardDataSourceProvider.get() as VirtualCardDataSource,
                    component.requestExecutorProvider.get() as RequestExecutor
                )
                // The executor comes first, then the list request and the update request.
                80 -> VirtualCardDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.virtualCardsRequestProvider.get() as VirtualCardsRequest,
                    component.virtualCardUpdateRequestProvider.get() as VirtualCardUpdateRequest
                )
                81 -> VirtualCardsRequestImpl(component.apiServiceProvider.get() as ApiService)
                82 -> VirtualCardUpdateRequestImpl(component.apiServiceProvider.get() as ApiService)
                83 -> FeedbackRepository(component.feedbackDataSourceProvider.get() as FeedbackDataSource)
                // The feedback data source takes the send request before the subjects request; the
                // cases below build them in that same order.
                84 -> FeedbackDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.feedbackLetterRequestProvider.get() as FeedbackLetterRequest,
                    component.feedbackCardRequestProvider.get() as FeedbackCardRequest
                )
                85 -> FeedbackLetterRequestImpl(component.apiServiceProvider.get() as ApiService)
                86 -> FeedbackCardRequestImpl(component.apiServiceProvider.get() as ApiService)
                87 -> ServicesRepository(component.servicesDataSourceProvider.get() as ServicesDataSource)
                88 -> ServicesDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.serviceListRequestProvider.get() as ServiceListRequest
                )
                89 -> ServiceListRequestImpl(component.apiServiceProvider.get() as ApiService)
                // Banners follow the same pattern as news and FAQ: remote data source plus a DAO
                // from the shared database.
                90 -> {
                    val bannersDataSource = component.bannersDataSourceProvider.get() as BannersDataSource
                    val database = component.appDatabaseProvider.get() as AppDatabase
                    BannerRepository(bannersDataSource, database.bannerDao())
                }
                // The executor comes first, then the list request and the single banner request.
                91 -> BannersDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.bannersListRequestProvider.get() as BannersListRequest,
                    component.bannerRequestProvider.get() as BannerRequest
                )
                92 -> BannersListRequestImpl(component.apiServiceProvider.get() as ApiService)
                93 -> BannerRequestImpl(component.apiServiceProvider.get() as ApiService)
                // Trips, tickets and services each use a single list or fetch request behind their
                // data source.
                94 -> TripsRepository(component.tripsDataSourceProvider.get() as TripsDataSource)
                95 -> TripsDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.tripsListRequestProvider.get() as TripsListRequest
                )
                96 -> TripsListRequestImpl(component.apiServiceProvider.get() as ApiService)
                97 -> TicketsRepository(component.ticketsDataSourceProvider.get() as TicketsDataSource)
                98 -> TicketsDataSourceImpl(
                    component.requestExecutorProvider.get() as RequestExecutor,
                    component.ticketsRequestProvider.get() as TicketsRequest
                )
                99 -> TicketsRequestImpl(component.apiServiceProvider.get() as ApiService)
                else -> throw AssertionError(providerIndex)
            }
        }
        // Group 1 covers indices 100 to 102: the virtual CIPURSE APDU worker and its crypto
        // worker.
        1 -> {
            when (providerIndex) {
                100 -> IndexedReference(this, 1)
                // The APDU worker is assembled from the virtual card worker and a
                // VirtualCipurseCryptoWorker, each obtained through its component provider.
                101 -> VirtualCipurseAPDUWorkerImpl(
                    component.virtualCipurseCardWorkerProvider.get() as VirtualCipurseCardWorker,
                    component.virtualCipurseCryptoWorkerProvider.get() as VirtualCipurseCryptoWorker
                )
                // The crypto worker implementation takes no dependencies, so each call builds a
                // fresh one.
                102 -> VirtualCipurseCryptoWorkerImpl()
                else -> throw AssertionError(providerIndex)
            }
        }
        else -> throw AssertionError(providerIndex)
    } as T

    /**
     * apiBaseUrl is a getter with no backing field, so the system property is read again on every
     * access; a change to transport.api.url affects only Retrofit instances built later. Retrofit
     * requires the value to end with a slash, otherwise baseUrl throws IllegalArgumentException.
     */
    companion object {
        /** The API's base URL: the transport.api.url setting, else the production server. */
        @JvmStatic val apiBaseUrl: String get() = System.getProperty("transport.api.url", "https://api.transit.example/")
    }
}
