package backend

import app.analytics2.KeyExchange
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.net.URL
import java.nio.file.Paths
import java.security.MessageDigest
import java.security.Security
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.StatusResponse
import ru.cyvezo.transport.api.models.app.AppsListResponse
import ru.cyvezo.transport.api.models.banner.BannerResponse
import ru.cyvezo.transport.api.models.card.CardDataResponse
import ru.cyvezo.transport.api.models.card.CardPurchaseResponse
import ru.cyvezo.transport.api.models.card.CardStateResponse
import ru.cyvezo.transport.api.models.card.CardSyncResponse
import ru.cyvezo.transport.api.models.faq.FaqListResponse
import ru.cyvezo.transport.api.models.favorite.FavoriteCardsListResponse
import ru.cyvezo.transport.api.models.feedback.FeedbackResponse
import ru.cyvezo.transport.api.models.info.AboutResponse
import ru.cyvezo.transport.api.models.info.ContactsResponse
import ru.cyvezo.transport.api.models.info.RegionsListResponse
import ru.cyvezo.transport.api.models.map.MapResponse
import ru.cyvezo.transport.api.models.map.MapsListResponse
import ru.cyvezo.transport.api.models.news.NewsListResponse
import ru.cyvezo.transport.api.models.operation.OperationsListResponse
import ru.cyvezo.transport.api.models.paymethod.PaymethodsListResponse
import ru.cyvezo.transport.api.models.profile.ProfileFieldResponse
import ru.cyvezo.transport.api.models.service.ServicesListResponse
import ru.cyvezo.transport.api.models.session.LoginForFeaturesResponse
import ru.cyvezo.transport.api.models.session.LoginResponse
import ru.cyvezo.transport.api.models.session.SignupConfirmResponse
import ru.cyvezo.transport.api.models.ticket.TicketResponse
import ru.cyvezo.transport.api.models.trip.TripsListResponse
import ru.cyvezo.transport.api.models.app.AppFeatures
import ru.cyvezo.transport.api.models.card.CardIssueRequestBody
import ru.cyvezo.transport.api.models.card.CardIssueResponse
import ru.cyvezo.transport.api.models.card.CardKeysResponse
import ru.cyvezo.transport.api.models.card.CardListResponse
import ru.cyvezo.transport.api.models.card.CardPurchaseRequestBody
import ru.cyvezo.transport.api.models.favorite.FavoriteCardAddRequestBody
import ru.cyvezo.transport.api.models.feedback.FeedbackRequestBody
import ru.cyvezo.transport.api.models.profile.ProfileUpdateRequestBody
import ru.cyvezo.transport.api.models.session.LoginRequestBody
import ru.cyvezo.transport.api.models.session.SignupConfirmRequestBody
import ru.cyvezo.transport.api.models.session.SignupRequestBody
import ru.cyvezo.transport.api.models.ticket.TicketRequestBody

/**
 * The backend stand-in (stubs/server/java/backend) through the app's own ApiService client, built
 * as ProviderFactory builds it, with a real curve25519 key pair (the app's KeyExchange on
 * libsodium) on the client side.
 */
class StandInServerTest {
    private lateinit var server: StandInServer
    private lateinit var api: ApiService
    private val gson = Gson()

    // The client's session, as AppUtils keeps it.
    private var id = 0
    private lateinit var token: String
    private lateinit var secret: ByteArray
    private lateinit var key: ByteArray

    @Before
    fun setUp() {
        if (Security.getProvider("SC") == null) Security.addProvider(org.spongycastle.jce.provider.BouncyCastleProvider())
        server = StandInServer.start(Paths.get("stubs/server/data.json"), 0)
        api = Retrofit.Builder()
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .baseUrl(server.baseUrl())
            .build()
            .create(ApiService::class.java)
    }

    @After
    fun tearDown() = server.stop()

    /** Calls a Retrofit suspend method of ApiService (Kotlin sees its Continuation methods as suspend). */
    private fun <T> call(block: suspend () -> Response<T>): T = runBlocking {
        val response = block()
        assertTrue("HTTP ${response.code()}", response.isSuccessful)
        response.body()!!
    }

    private fun sha256(vararg parts: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").apply { parts.forEach { update(it) } }.digest()

    /** AppUtils.sign */
    private fun sign(text: String): String =
        sha256(text.toByteArray(), secret).joinToString("") { String.format("%02X", it) }

    private fun aes(mode: Int, k: ByteArray, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/PKCS7Padding", "SC").apply {
            init(mode, SecretKeySpec(k, "AES"), IvParameterSpec(sha256(k).copyOf(16)))
        }.doFinal(data)

    /** SecureSettings.encryptWithSecondaryKey + ByteCodec.toBase64 (URL-safe, no padding). */
    private fun enc(value: Any): String {
        val text = value as? String ?: gson.toJson(value)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(aes(Cipher.ENCRYPT_MODE, key, text.toByteArray()))
    }

    private fun dec(base64: String): String = String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(base64)))

    private fun signUpAndLogin(email: String) {
        val kx = KeyExchange(LazySodiumAndroid(SodiumAndroid()))
        val (publicKey, privateKey) = kx.generateKeyPair()
        assertEquals(0, call<StatusResponse> { api.signUp(0, SignupRequestBody(email, "ru", "ru")) }.status)
        val code = server.store().pendingSignups[email]!!.code
        fun confirm(c: String) = call<SignupConfirmResponse> {
            api.confirmSignUp(0, SignupConfirmRequestBody(email, c, Base64.getUrlEncoder().withoutPadding().encodeToString(publicKey),
                "dev-1", "15", "1.0", 1, 1, "ru", 1))
        }
        assertEquals(4, confirm(if (code == "000000") "111111" else "000000").status) // wrong code
        val confirmed = confirm(code)
        assertEquals(0, confirmed.status)
        id = confirmed.id!!

        val login = call<LoginResponse> { api.login(id, LoginRequestBody(id, "dev-1", "15", "1.0", 1, "Acme Phone", 1, null, "ru", "UTC", 0, null, 1)) }
        assertEquals(0, login.status)
        secret = kx.computeSharedSecret(Base64.getDecoder().decode(login.key!!), privateKey)
        token = login.token!!
        key = sha256(secret, token.toByteArray()) // ActivitySetup.deriveSecondaryKey
        val features = String(aes(Cipher.DECRYPT_MODE, secret, Base64.getDecoder().decode(login.features!!)))
        assertEquals(5, gson.fromJson(features, AppFeatures::class.java).favoriteLimit)
    }

    @Test
    fun publicRoutes() {
        assertEquals(listOf(52, 33), call<RegionsListResponse> { api.getRegions("ru") }.list!!.map { it.id })
        val plain = call<LoginForFeaturesResponse> { api.loginForFeatures(52, LoginRequestBody(0, "dev-0", "15", "1.0", 1, "Acme", 1, null, "ru", "UTC", 0, null, 1)) }
        assertEquals(5, plain.features!!.favoriteLimit)
        assertEquals(3, call<MapResponse> { api.getMap(52, 1, "ru") }.map!!.tags.size)
        assertEquals(listOf(1, 2, 3), call<FaqListResponse> { api.getFaqListByMap(52, 2) }.list!!.map { it.id })
        assertEquals("support@transit.example", call<ContactsResponse> { api.getContacts(52) }.contact!!.email)
        assertEquals(2, call<NewsListResponse> { api.getNewsListByMap(52, 0, 2, 0) }.list!!.size)
    }



    @Test
    fun signedRoutes() {
        signUpAndLogin("rider@example.org")
        val r = id.toString()
        // content
        assertEquals(2, call<MapsListResponse> { api.getAuthorizedMapsList(id, token, sign(r)) }.list!!.size)
        assertEquals("Virtual card", call<BannerResponse> { api.getAuthorizedBanner(id, 1, token, sign(r + 1)) }.banner!!.title)
        assertEquals(3, call<NewsListResponse> { api.getNewsList(id, 0, 10, token, sign(r + 0 + 10)) }.list!!.size)
        assertEquals(3, call<ServicesListResponse> { api.getAuthorizedServicesList(id, token, sign(r)) }.list!!.size)
        assertEquals("text", call<AboutResponse> { api.getAuthorizedAbout(id, "text", token, sign(r + "text")) }.let { if (it.text != null) "text" else "" })
        // favorites
        val fav = enc(mapOf("number" to "5200000000019", "name" to "Mine", "color" to 2))
        assertEquals(0, call<StatusResponse> { api.addFavoriteCard(id, token, sign(r + "5200000000019Mine2"), FavoriteCardAddRequestBody(fav)) }.status)
        assertTrue(dec(call<FavoriteCardsListResponse> { api.getFavoriteCards(id, token, sign(r)) }.list!!).contains("Mine"))
        // profile
        val value = enc(mapOf("data" to "Ivan", "nonce" to "N1"))
        assertEquals(0, call<StatusResponse> { api.updateProfileField(id, "first_name", token, sign(r + "first_nameN1"), ProfileUpdateRequestBody(value)) }.status)
        assertTrue(dec(call<ProfileFieldResponse> { api.getProfileField(id, "first_name", token, sign(r + "first_name")) }.value!!).contains("Ivan"))
        // apps
        assertTrue(dec(call<AppsListResponse> { api.getAppsList(id, token, sign(r)) }.list!!).contains("Phone"))
        // feedback
        val letter = enc(mapOf("text" to "The validator on bus 40 is broken", "subject" to "Other"))
        assertEquals("FB1", call<FeedbackResponse> { api.postAuthorizedFeedback(id, token, sign(r + letter), FeedbackRequestBody(letter)) }.id)
        // ticket: an operation with a payment page
        val ticket = enc(mapOf("mode" to 1, "url" to "https://pay.transit.example/ticket/7"))
        assertTrue(call<TicketResponse> { api.postTicket(id, token, sign(r + ticket), TicketRequestBody(ticket)) }.ticket!!.contains("/pay/"))
    }

    @Test
    fun purchasePaymentAndSync() {
        signUpAndLogin("payer@example.org")
        val r = id.toString()
        val card = mapOf("number" to "5200000000027", "sector" to 1)
        val cardSign = "5200000000027" + "1"
        assertTrue(dec(call<CardStateResponse> { api.getCardState(id, enc(card), token, sign(r + cardSign)) }.state!!).contains("0.00"))
        val op = mapOf("type" to 1, "series" to 0)
        val pay = mapOf("type" to 0, "amount" to 25000, "remember" to 1)
        val created = gson.fromJson(dec(call<CardPurchaseResponse> {
            api.purchaseCard(id, token, sign(r + cardSign + "10" + "0250001"), CardPurchaseRequestBody(enc(card), enc(op), enc(pay)))
        }.operation!!), Map::class.java)
        val opId = (created["id"] as Double).toInt()
        val page = created["url"] as String
        assertTrue(URL(page).readText().contains("unpaid"))
        server.markPaid(opId)
        assertTrue(URL(page).readText().contains(">paid<"))
        assertTrue(dec(call<CardSyncResponse> { api.syncCard(id, enc(card), token, sign(r + cardSign)) }.update!!).contains("\"id\":$opId"))
        assertTrue(dec(call<CardStateResponse> { api.getCardState(id, enc(card), token, sign(r + cardSign)) }.state!!).contains("250.00"))
        val ops = call<OperationsListResponse> { api.getOperations(id, 0, 10, token, sign(r + 0 + 10)) }.list!!
        assertTrue(dec(ops.single()).contains("\"status\":200"))
        assertTrue(dec(call<TripsListResponse> { api.getTripsList(id, "5200000000027", token, sign(r + "5200000000027")) }.list!!.single()).contains("\"balance\":25000"))
        assertTrue(dec(call<PaymethodsListResponse> { api.getPaymethodsList(id, token, sign(r)) }.list!!).contains("pm1"))
        // card issue: a new virtual card, active once its payment page is paid
        val issue = enc(mapOf("version" to "1", "profile" to 2))
        val issuePay = enc(mapOf("type" to 0, "amount" to 5000))
        val issued = gson.fromJson(dec(call<CardIssueResponse> {
            api.issueCard(id, token, sign(r + "2" + "1" + "0" + "5000"), CardIssueRequestBody(issue, issuePay))
        }.card!!), Map::class.java)
        server.markPaid((issued["id"] as String).toInt())
        assertTrue(dec(call<CardListResponse> { api.getCardList(id, token, sign(r)) }.list!!.single()).contains("\"status\":200"))
        // sector keys of a seeded card, found by its chip uid
        val uid = byteArrayOf(0x04, 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte())
        val uidText = Base64.getUrlEncoder().withoutPadding().encodeToString(uid)
        val uidEnc = Base64.getUrlEncoder().withoutPadding().encodeToString(aes(Cipher.ENCRYPT_MODE, key, uid))
        assertTrue(dec(call<CardKeysResponse> { api.getCardKeysBySector(id, 0, uidEnc, enc("2"), token, sign(r + uidText + "2")) }.keys!!).contains("sLGys7S1"))
    }

    @Test
    fun errorPaths() {
        signUpAndLogin("errors@example.org") // includes the wrong-code answer (4)
        val r = id.toString()
        // bad signature and unknown token: 6 (the app logs in again)
        assertEquals(6, call<FaqListResponse> { api.getFaqList(id, token, sign(r + "x")) }.status)
        assertEquals(6, call<FaqListResponse> { api.getFaqList(id, "nosuchtoken", sign(r)) }.status)
        // unknown card: 2
        val unknown = mapOf("number" to "5200000000999")
        assertEquals(2, call<CardStateResponse> { api.getCardState(id, enc(unknown), token, sign(r + "5200000000999")) }.status)
        assertEquals(2, call<CardDataResponse> { api.getCardData(id, "5200000000999", token, sign(r + "5200000000999")) }.status)
        // unknown account at login: 3
        assertEquals(3, call<LoginResponse> { api.login(9999, LoginRequestBody(9999, "d", "15", "1.0", 1, "x", 1, null, "ru", "UTC", 0, null, 1)) }.status)
    }
}
