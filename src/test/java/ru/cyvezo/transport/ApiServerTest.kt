package ru.cyvezo.transport

import app.account.flow.ApiService2
import app.account.flow.BannersDataSource
import app.account.flow.CardApiProvider
import app.account.flow.CardHelper
import app.account.flow.ChunkSource
import app.account.flow.FaqHelper
import app.account.flow.FavoriteCardsSource
import app.account.flow.FeedbackHelper
import app.account.flow.MapApi
import app.account.flow.NewsApi
import app.account.flow.PaymethodsHelper
import app.account.flow.ProfileService
import app.account.flow.RecordSink
import app.account.flow.RegionsRequestHolder
import app.account.flow.TripsSource
import app.analytics2.AppState
import app.analytics2.UserSettings
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.api.ApiException
import app.card.sync.ApiStatusCheck
import app.card.sync.CardRequestSync
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.favorite.FavoriteCardsListResponseData
import ru.cyvezo.transport.api.models.trip.TripsListResponseData

/**
 * The backend stand-in through the app's own client: the objects ProviderFactory builds (ApiService,
 * KeyExchange, sessions, request signing and payload encryption) called the way the screens call them.
 */
@RunWith(AppTestRunner::class)
class ApiServerTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = AppLauncher.startServer()
    }

    private val component get() = (RuntimeEnvironment.getApplication() as App).generatedComponent() as TransportComponent
    private val app get() = component.cityExportProvider.get()
    private val store get() = AppLauncher.server.store()

    /** Sign-up as the e-mail and code screens run it: the code request, then confirmation and login. */
    private fun signUp(email: String) = runBlocking {
        ApiStatusCheck(app.apiSessionWorker, email).check()
        CardRequestSync(app.apiSessionWorker, store.pendingSignups[email]!!.code).sync()
    }

    private fun <T> ok(response: ApiResponse<T>): T? {
        assertEquals(response.toString(), 0, response.status)
        return response.data
    }

    @Test
    fun signUpConfirmAndLogin() {
        signUp("rider@example.org")
        val account = store.accountByEmail("rider@example.org")
        assertEquals(account.id, UserSettings.regionId)
        assertEquals(account.id, store.sessions[AppUtils.sessionToken]!!.account)
        assertEquals(5, FeatureFlags.getFeatures().favoriteLimit) // the features, decrypted under the shared secret
    }

    @Test
    fun oneRouteOfEachGroup() {
        signUp("groups@example.org")
        val c = component
        runBlocking {
            // regions; maps and banners; news; faq (each list as data.json seeds it)
            assertEquals(listOf(52, 33), ok((c.regionsDataSourceProvider.get() as RegionsRequestHolder).fetcher.fetchRegions())!!.regions.map { it.id })
            assertEquals(listOf(1, 2), ok((c.mapsDataSourceProvider.get() as MapApi).loadMapsList(AppState.regionId))!!.mapsList.map { it.id })
            assertEquals(listOf(1, 2), ok((c.bannersDataSourceProvider.get() as BannersDataSource).loadBannersList())!!.bannersList.map { it.id })
            assertEquals(listOf(3, 2, 1), ok((c.newsDataSourceProvider.get() as NewsApi).getNewsList(0, 10))!!.newsList.map { it.id })
            assertEquals(listOf(1, 2, 3), ok((c.faqDataSourceProvider.get() as FaqHelper).loadFaqList())!!.faqList.map { it.id })
            // favorites and profile: encrypted payloads both ways
            val favorites = c.favoriteCardsDataSourceProvider.get() as FavoriteCardsSource
            ok(favorites.addCard("5200000000019", 2, "Mine"))
            assertEquals("Mine", (ok(favorites.loadCards()) as FavoriteCardsListResponseData).favoriteCards.single().name)
            val profile = c.profileDataSourceProvider.get() as ProfileService
            ok(profile.updateStringField("first_name", "Ivan"))
            assertEquals("Ivan", ok(profile.fetchStringField("first_name"))!!.value.data)
            // card profiles and cards
            val cards = c.cardDataSourceProvider.get() as CardHelper
            assertEquals(listOf("Standard", "Student"), ok(cards.getCardProfileList())!!.map { it.name })
            assertEquals("Wallet: 150.00", ok(cards.getCardStateByPage(1, 52, "5200000000019", 1))!!.state.description)
            // apps: this device, as login named it; pay methods: none yet
            assertEquals(AppUtils.getDeviceModel(), ok((c.virtualCardDataSourceProvider.get() as CardApiProvider).getAppsList())!!.apps.single().model)
            assertEquals(0, ok((c.paymentMethodsDataSourceProvider.get() as PaymethodsHelper).loadPaymethods())!!.paymethods.size)
            // ticket: a payment page and an operation, which the operations list shows; trips: none yet
            assertTrue(ok((c.ticketsDataSourceProvider.get() as RecordSink).requestTicket(1, "https://pay.transit.example/ticket/7"))!!.url.contains("/pay/"))
            assertEquals(1, ok((c.operationsDataSourceProvider.get() as ApiService2).getOperations(0, 10))!!.operations.size)
            assertEquals(0, (ok((c.tripsDataSourceProvider.get() as TripsSource).loadTrips("5200000000019")) as TripsListResponseData).trips.size)
            // feedback; services
            assertEquals("Lost card", ok((c.feedbackDataSourceProvider.get() as FeedbackHelper).loadSubjects())!!.subjects[1])
            assertEquals(3, ok((c.servicesDataSourceProvider.get() as ChunkSource).fetchServices())!!.servicesList.size)
        }
    }

    @Test
    fun errorPaths() {
        signUp("errors@example.org")
        // wrong code: the confirm screen's job fails with status 4
        runBlocking { ApiStatusCheck(app.apiSessionWorker, "again@example.org").check() }
        val code = store.pendingSignups["again@example.org"]!!.code
        val wrong = try {
            runBlocking { CardRequestSync(app.apiSessionWorker, if (code == "0000") "1111" else "0000").sync() }; 0
        } catch (e: ApiException) { e.code }
        assertEquals(4, wrong)
        // bad signature (a stale session secret): status 6, the app logs in again and repeats the call
        val token = AppUtils.sessionToken
        AppUtils.setSessionKey(ByteArray(32))
        assertEquals(3, runBlocking { ok((component.faqDataSourceProvider.get() as FaqHelper).loadFaqList()) }!!.faqList.size)
        assertNotEquals(token, AppUtils.sessionToken)
        // unknown card: status 2
        val cards = component.cardDataSourceProvider.get() as CardHelper
        assertEquals(2, runBlocking { cards.getCardStateByPage(1, 52, "5200000000999", 1) }.status)
    }
}
