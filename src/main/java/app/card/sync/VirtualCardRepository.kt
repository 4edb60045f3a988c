/*
 * Bridges server calls made through cardHelper and the local card store held by cardWorker for
 * virtual cards. Card-bound requests build a 7-byte card hash and the 5F01 file bytes from a
 * stored VirtualCard, encrypt the file with AES/CBC under a per-card key whose SHA-256 supplies
 * the IV, and send both to the server. ImageCache is shared state keyed by token, card hash and
 * sector: a cached operation is reused only while its stored old image still equals the current
 * file bytes, and is dropped otherwise. refreshCardStatus is the central step, run per card by
 * syncGlobalCards, and it may call itself after issuing or initialising a card. Most fetch helpers
 * turn exceptions into null or empty results, while state-changing calls throw ApiException
 * carrying the server status.
 */
package app.card.sync

import java.security.KeyStore
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Arrays
import java.util.LinkedList

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import app.account.flow.CardHelper
import repository.CipurseWorker
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.FeatureFlags
import app.api.ApiException
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.card.CardActiveOperationItem
import ru.cyvezo.transport.api.models.card.CardCreatedOperation
import ru.cyvezo.transport.api.models.card.CardFieldResponseData
import ru.cyvezo.transport.api.models.card.CardIssueOperation
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.api.models.card.CardIssueResponseData
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.card.CardOptionsResponseData
import ru.cyvezo.transport.api.models.card.CardPurchaseResponseData
import ru.cyvezo.transport.api.models.card.CardState
import ru.cyvezo.transport.api.models.card.CardStatusResponseData
import ru.cyvezo.transport.api.models.card.CardSyncItem
import ru.cyvezo.transport.api.models.card.CardSyncResponseData
import ru.cyvezo.transport.api.models.card.CardUpdateItem
import ru.cyvezo.transport.cache.ImageCache
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.PCardInfoHelper
import ru.cyvezo.transport.virtualcard.VirtualCard
import ru.cyvezo.transport.virtualcard.VirtualCardShortcutHelper
import ru.cyvezo.transport.virtualcard.VirtualCardShortcutInfo
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker

/**
 * Репозиторий виртуальной карты.
 * Объединяет сетевые вызовы ([CardHelper]) и работу с хранилищем ([VirtualCipurseCardWorker]).
 */
class VirtualCardRepository(
    private val cardHelper: CardHelper,
    cipurseWorker: CipurseWorker,
    val cardWorker: VirtualCipurseCardWorker,
) : VirtualCardSource, SyncListener {

    /**
     * Status 0 stores the profiles through cardWorker and returns them, and status 7 gives an
     * empty list. Any other status throws ApiException, which the catch rethrows. Every other
     * exception, including the NullPointerException from a null data under status 0, ends as an
     * empty list.
     */
    suspend fun loadCardProfiles(): List<CardProfile> {
        try {
            val response = cardHelper.getCardProfileList()
            when(response.status) {
                0 -> {
                    val profiles = response.data!!
                    cardWorker.updateCardProfilesInfo(profiles)
                    return profiles
                }
                7 -> return emptyList()
                else -> throw ApiException(response.status)
            }
        } catch (e: Exception) {
            // ApiException passes through so the caller still sees the server status.
            if (e is ApiException) throw e
            return emptyList()
        }
    }

    /**
     * Statuses 0 and 7 both yield the card list, which is empty when data or its cards are null,
     * and other statuses throw. Exceptions from listCards itself are not caught here.
     */
    suspend fun loadCardList(): List<CardListItem> {
        val response = cardHelper.listCards()
        return when(response.status) {
            0, 7 -> response.data?.cards ?: emptyList()
            else -> throw ApiException(response.status)
        }
    }

    /**
     * Runs the global sync on the IO dispatcher. syncGlobalCards catches its own exceptions, so
     * this returns normally when the sync fails.
     */
    suspend fun startSync() {
        withContext(Dispatchers.IO) {
            syncGlobalCards()
        }
    }

    /**
     * Returns null on any exception as well as when the response carries no data.
     */
    suspend fun fetchCardColor(s: Int): CardColor? {
        return try {
            cardHelper.getCardColor(s).data
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same null-on-failure rule as fetchCardColor, keyed by a field name.
     */
    suspend fun fetchCardField(s: String): CardFieldResponseData? {
        return try {
            cardHelper.getCardField(s).data
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns options for one sector of a card file, preferring a matching cached operation over a
     * server call. Any id above Int.MIN_VALUE is treated as a cached entry.
     */
    internal suspend fun fetchCardOptions(key: ByteArray, fileHash: ByteArray, fileData: ByteArray, sector: Int): CardOptions? {
        try {
            val id = ImageCache.getOperationID(AppState.token, fileHash, sector)
            if (id > Int.MIN_VALUE) {
                try {
                    // Операция уже есть в кэше для того же образа — отдаём её без запроса к серверу
                    if (Arrays.equals(ImageCache.getOImage(id), fileData)) {
                        // A negative cached id is reported as 0 in the item.
                        val item = CardActiveOperationItem(
                            if (id >= 0) id else 0,
                            ImageCache.getOperationFormat(id),
                            ImageCache.getOperationMode(id),
                            ImageCache.getOperationType(id),
                            null,
                            ImageCache.getOperationStatus(id)
                        )
                        // A result taken from the cache has 2 and 1 in its first two slots and
                        // carries the cached old image. The server path below uses 1 and
                        // options.sync instead, and both pass the sector and the constant 2.
                        return CardOptions(2, 1, item, null, sector, 2, fileHash, ImageCache.getOImage(id))
                    }
                    // An entry whose old image differs from the current file is removed so the
                    // request below starts fresh, and the catch also removes it when any cache
                    // lookup throws.
                    ImageCache.remove(id, AppState.token, fileHash, ImageCache.getCardNumber(id))
                } catch (e: Exception) {
                    ImageCache.remove(id, AppState.token, fileHash, ImageCache.getCardNumber(id))
                }
            }
            // The IV is the first 16 of the 32 SHA-256 bytes of the key. purchase, fetchCardState
            // and syncCardUpdate rebuild it the same way, so one key always yields the same IV.
            val iv = ByteArray(16)
            val sha256 = MessageDigest.getInstance("SHA-256", "SC")
            sha256.update(key)
            val hash = sha256.digest()
            System.arraycopy(hash, 0, iv, 0, 16)
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
            // SecretKeySpec with "AES" needs a 16, 24 or 32-byte key. deriveCardKey returns a
            // 32-byte digest, so this is AES-256.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            // PKCS7 padding always adds 1 to 16 bytes: a 20-byte file encrypts to 32 bytes, and a
            // 32-byte file to 48.
            val encrypted = cipher.doFinal(fileData)
            val response = cardHelper.getCardOptions(fileHash, encrypted, sector)
            // Statuses other than 0 and 7 give null here rather than an exception, unlike
            // loadCardList.
            if (response.status != 0 && response.status != 7) {
                return null
            }
            val options = (response.data as CardOptionsResponseData?)?.options ?: return null
            return CardOptions(1, options.sync, options.activeOperation, options.availableOperations, sector, 2, fileHash, fileData)
        } catch (e: Exception) {
            // A null result thus covers cache, crypto and network failures as well as a response
            // without options.
            return null
        }
    }

    /**
     * Logs the id, then returns the profile or null on any exception.
     */
    suspend fun fetchCardProfile(s: Int): CardProfile? {
        return try {
            AppUtils.logger.log("PROFILE_CHECK", "!getCardProfile $s")
            cardHelper.getCardProfile(s).data
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Reads a status from the regional card preferences under a key made from the hex SHA-256 of
     * the card id's bytes, returning -1 when nothing is stored. The preference group depends on
     * the region group and the token, so a change in either reads a different file.
     */
    private fun getSavedCardStatus(cardId: String): Int {
        val cardIdHash = Base64Util.toHex(MessageDigest.getInstance("SHA-256", "SC").digest(Base64Util.toBytes(cardId)))
        val group = SettingsKeys.getRegionalVCardGroupName(AppState.getRegionGroup(), AppState.token)
        return App.context.getSharedPreferences(group, 0).getInt("virtual-card-status-$cardIdHash", -1)
    }

    /**
     * Re-issues a stored card, sending its saved card number as the OTP together with its
     * fingerprint. It returns false before any request when no number is stored. Only status 0
     * stores the returned nonce; other statuses return false, while network errors and a null data
     * under status 0 propagate as exceptions.
     */
    suspend fun issueCard(cardId: String): Boolean {
        val cardNumber = cardWorker.getCardNumber(cardId)
        val cardFingerprint = cardWorker.getCardFingerprint(cardId)
        if (cardNumber.isNullOrEmpty()) {
            return false
        }
        val response = cardHelper.invokeWithOptionalArgs(otp = cardNumber, fingerprint = cardFingerprint)
        if (response.status == 0) {
            cardWorker.issueCard(cardId, (response.data as CardIssueResponseData).nonce)
            return true
        }
        return false
    }

    /**
     * Asks the server for a card's status, applies the result to the local store and returns the
     * status code. The steps run in order: apply cached images, request the status or re-issue
     * first, act on the status, fill a missing card number, then refresh personal data, the
     * profile and shortcuts. After a successful issue or init, the method calls itself to repeat
     * the whole path with the new local data.
     */
    suspend fun refreshCardStatus(cardId: String): Int{
        try {
            try {
                // Before the status request, each configured sector's cached image whose old image
                // equals the current file is written into the stored card, and mismatching entries
                // are dropped. Failures in this block are ignored.
                if(cardWorker.cardFullDataPresent(cardId)){
                    val card = cardWorker.getCard(cardId)!!
                    val fileHash = buildCardHash(card)
                    val fileData = encodeFile5F01(card)
                    FeatureFlags.cardSector.forEach {cs ->
                        val id = ImageCache.getOperationID(AppState.token, fileHash, cs.sector)
                        if(id > Int.MIN_VALUE){
                            if(Arrays.equals(ImageCache.getOImage(id), fileData)){
                                // The cache entry is removed only once the image was written. If
                                // updateCardImage returns false, the entry stays for a later
                                // attempt.
                                if(cardWorker.updateCardImage(cardId, ImageCache.getNImage(id))) {
                                    ImageCache.remove(id, AppState.token, fileHash, ImageCache.getCardNumber(id))
                                }
                            }else {
                                ImageCache.remove(id, AppState.token, fileHash, ImageCache.getCardNumber(id))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
            AppUtils.logger.log("HCE_CARD_WORKER", "CHECK CARD STATUS")
            val dataForStatus = try {
                cardWorker.getDataForStatus(cardId)
            } catch (e: Exception) {
                null
            }
            AppUtils.logger.log("HCE_CARD_WORKER", "DATA FOR STATUS: $dataForStatus")
            // The server is asked directly when status data exists or when the card has no local
            // data at all. A card that has data but no status data is re-issued first.
            val response = if(dataForStatus != null || !cardWorker.cardDataPresent(cardId)) {
                cardHelper.getCardStatus(cardId, dataForStatus)
            } else {
                try {
                    // After a failed issue while the card screen is open, the decryption-error
                    // counter is bumped, and the card is removed once the returned count exceeds
                    // 8.
                    if(!issueCard(cardId))
                    {
                        if(App.isCardActivityOpen() && cardWorker.incrementDecError(cardId) > 8)
                            cardWorker.removeCard(cardId)
                        throw Exception()
                    }
                    // A successful issue restarts the refresh with the new nonce stored. The catch
                    // below turns every failure, including an ApiException from this nested call,
                    // into a plain Exception without the status.
                    return refreshCardStatus(cardId)
                } catch (e: Exception) {
                    throw Exception()
                }
            }
            when(response.status) {
                0 -> {}//success
                else -> {
                    // Status 7 also removes the card locally before the exception carries the
                    // status to the caller.
                    if(response.status == 7)
                        cardWorker.removeCard(cardId)
                    // A card whose last status is 200 but that lacks full data is set to -4. The
                    // same rule runs after a successful response and in the outer catch, so it
                    // holds on every exit, and the early returns reach it through the nested call.
                    if(cardWorker.getCardLastStatus(cardId) == 200 && !cardWorker.cardFullDataPresent(cardId)){
                        cardWorker.updateCardLastStatus(cardId, -4)
                    }
                    throw ApiException(response.status)
                }
            }
            cardWorker.updateCardLastStatusTime(cardId)
            val data = (response.data as CardStatusResponseData)
            cardWorker.updateCardLastStatus(cardId, data.status)
            // Statuses 100, 101 and 102 remove the card. Status 200 with data either updates the
            // existing card data or initialises a new card. Other statuses change nothing in this
            // block.
            when(data.status){
                100, 102, 101 -> {
                    cardWorker.removeCard(cardId)
                }
                200 -> {
                    if(data.data != null && data.data!!.isNotEmpty()){
                        if(cardWorker.cardDataPresent(cardId)){
                            AppUtils.logger.log("HCE_CARD_WORKER", "CARD UPDATE")
                            // updateCardData is called before attempts is checked, so a run that
                            // keeps failing makes 6 calls with 5 one-second delays (attempts 5
                            // down to 0). The loop ends the same way whether or not the last call
                            // succeeded.
                            var attempts = 5
                            while (!cardWorker.updateCardData(cardId, (response.data as CardStatusResponseData).data!!) && attempts > 0) {
                                attempts--
                                delay(1000)
                            }
                        }else{
                            AppUtils.logger.log("HCE_CARD_WORKER", "CARD INIT")
                            // A successful init re-runs the whole refresh with the card now
                            // holding data.
                            if(cardWorker.initCard(cardId, data.data!!)){
                                return refreshCardStatus(cardId)
                            }else{
                                // After a failed init with the card screen open, the card is
                                // removed once the init-error count exceeds 8. Otherwise up to
                                // five more init attempts run, each followed by a one-second delay
                                // even when it succeeds.
                                if(App.isCardActivityOpen() && cardWorker.incrementInitError(cardId) > 8) {
                                    cardWorker.removeCard(cardId)
                                    throw Exception()
                                }else {
                                    var success = false
                                    var attempts = 5
                                    while (!success && attempts > 0) {
                                        success = cardWorker.initCard(cardId, (response.data as CardStatusResponseData).data!!)
                                        attempts--
                                        delay(1000)
                                    }
                                    if (success)
                                        return refreshCardStatus(cardId)
                                    else
                                        throw Exception()
                                }
                            }
                        }
                    }else{
                        AppUtils.logger.log("HCE_CARD_WORKER", "CARD DATA EMPTY")
                    }
                }
            }
            // A card that has full data but an empty number asks the server for its state, using
            // the first configured sector and the derived key, and stores the returned number.
            // Failures inside the try leave the number empty for the next refresh.
            if(cardWorker.cardFullDataPresent(cardId) && cardWorker.getCardNumber(cardId)!!.isEmpty()){
                try {
                    val card = cardWorker.getCard(cardId)!!
                    val fileHash = buildCardHash(card)
                    val fileData = encodeFile5F01(card)
                    val secretKey = deriveCardKey(cardId, fileHash)!!
                    val sector = FeatureFlags.cardSector.first().sector
                    val getData = fetchCardState(secretKey, fileHash, fileData, sector)
                    if(getData != null)
                        cardWorker.updateCardNumber(cardId, getData.number)
                } catch (e: Exception) {
                }
            }
            if(cardWorker.getCardLastStatus(cardId) == 200 && !cardWorker.cardFullDataPresent(cardId)){
                cardWorker.updateCardLastStatus(cardId, -4)
            }
            // Personal data is refreshed only when the feature flag is on and the store reports it
            // available. updateCardPData swallows its own failures.
            if(FeatureFlags.isCardFlagEnabled() && cardWorker.updateCardPDataAvailable(cardId))
                updateCardPData(cardId)
            try {
                val profileId = cardWorker.getCardProfileId(cardId)
                // A profile id that has no stored profile triggers a fetch and store of just that
                // profile.
                if(profileId != null){
                    val profile = cardWorker.getCardProfile(profileId)
                    if(profile == null){
                        val list = listOf(profileId)
                        saveCardList(list)
                    }
                }
                // With the card screen open, the current activity is cast to FastPayActivity when
                // the app is visible and to NewMainActivity otherwise. A failed cast is caught and
                // ignored along with the rest of this block.
                if(App.isCardActivityOpen()){
                    if(App.appVisible){
                        val a = App.currentActivity as FastPayActivity
                        a.virtualCardViewModel.handleBackWithAuth(false)
                    }else{
                        val a = App.currentActivity as NewMainActivity
                        a.virtualCardViewModel.handleBackWithAuth(false)
                    }
                }
            } catch (e: Exception) {
            }
            try {
                // A shortcut is added only for a status-200 card that has full data and a
                // non-empty number and no shortcut yet. refreshShortcuts runs first, so a list
                // that needs initialising is built from the user set before this card is added.
                if(cardWorker.getCardLastStatus(cardId) == 200) {
                    if(VirtualCardShortcutHelper.cardNotPresent(cardId) && cardWorker.cardFullDataPresent(cardId) && cardWorker.getCardNumber(cardId)!!.isNotEmpty()) {
                        refreshShortcuts()
                        val visualInfo = cardWorker.getCardVisualInfo(cardId)
                        val color = cardWorker.getCardColor(cardId)
                        val shortcutInfo = VirtualCardShortcutInfo(
                            cardId,
                            cardWorker.getCardNumber(cardId),
                            visualInfo.color,
                            visualInfo.name,
                            color?.default
                        )
                        VirtualCardShortcutHelper.addWithReplaceToShortcuts(shortcutInfo)
                    }
                }
            } catch (e: Exception) {
            }
            // This is the response from the current call. Every path through a nested call has
            // already returned earlier.
            return (response.data as CardStatusResponseData).status
        } catch (e: Exception) {
            if(cardWorker.getCardLastStatus(cardId) == 200 && !cardWorker.cardFullDataPresent(cardId)){
                cardWorker.updateCardLastStatus(cardId, -4)
            }
            // Rethrows unchanged, so callers such as syncGlobalCards receive either an
            // ApiException with the server status or a plain Exception.
            throw e
        }
    }

    /**
     * Refreshes each card in the global set that is not yet in the user set. Nothing runs unless
     * the region id refreshes and card mode 2 is allowed, and any exception outside the loop is
     * swallowed.
     */
    suspend fun syncGlobalCards() {
        try {
            if(!AppState.refreshRegionId())
                return
            if(!FeatureFlags.canUseCardMode2())
                return
            val globalSet = cardWorker.getGlobalCardsList().toMutableList()
            val localSet = cardWorker.getUserCardsList()
            // removeAll drops every id that is also present locally. With global [a, b, c] and
            // user [b], only a and c are refreshed.
            globalSet.removeAll(localSet)
            for(cardId in globalSet) {
                try {
                    val status = refreshCardStatus(cardId)
                    when (status) {
                        // Statuses 0 to 3 and 200 move the card into the user set. For 100 to 102,
                        // removeCard runs again after refreshCardStatus has already removed the
                        // card. Any other status leaves the card in the global set for the next
                        // sync.
                        0, 1, 2, 3, 200 -> {
                            cardWorker.moveCardToUserSet(cardId)
                        }
                        100, 101, 102 -> {
                            cardWorker.removeCard(cardId)
                        }
                    }
                } catch (e: Exception) {
                    // A failure for one card does not stop the loop over the remaining cards.
                    continue
                }
            }
        } catch (e: Exception) {}
    }

    /**
     * Rebuilds all shortcuts from the "|"-separated user set in the regional preferences, only
     * when the helper reports that initialisation is needed. A missing preference gives no cards,
     * while an empty stored string splits into one empty id.
     */
    fun refreshShortcuts(){
        if(VirtualCardShortcutHelper.initializeRequire()) {
            val shortcutInfoList = LinkedList<VirtualCardShortcutInfo>()
            val key = SettingsKeys.getRegionalVCardGroupName(AppState.getRegionGroup(), AppState.token)
            val list = App.context.getSharedPreferences(key, 0).getString("virtual-card-user-set", null)?.split("|") ?: emptyList()
            val oldList = ArrayList(list)
            for (cardId in oldList) {
                val visualInfo = cardWorker.getCardVisualInfo(cardId)
                val number = cardWorker.getCardNumber(cardId)
                val color = visualInfo.color
                val name = visualInfo.name
                val colorObj = cardWorker.getCardColor(cardId)
                val colorDefault = colorObj?.default
                val shortcutInfo = VirtualCardShortcutInfo(cardId, number, color, name, colorDefault)
                shortcutInfoList += shortcutInfo
            }
            VirtualCardShortcutHelper.initShortcuts(shortcutInfoList)
        }
    }

    /**
     * Status 0 returns the url, or null when data or url is null, and any other status throws.
     */
    suspend fun getIssueUrl(type: Int, amount: Int, otp: String): String? {
        val response = cardHelper.invokeWithOptionalArgs(otp = otp, type = type, amount = amount)
        return when(response.status) {
            0 -> (response.data as CardIssueResponseData?)?.url
            else -> throw ApiException(response.status)
        }
    }

    /**
     * Sends the encrypted card file with the purchase parameters. purchase passes the sector as
     * optionsId. A status-0 response without a created operation throws ApiException(-1).
     */
    suspend fun createOperation(
        fileHash: ByteArray,
        encryptedFileData: ByteArray,
        optionsId: Int,
        operationId: Int,
        host: Int,
        terminalId: Int,
        transId: Int,
        amount: Int,
        title: String?
    ): CardCreatedOperation {
        val response = cardHelper.purchaseCard(fileHash, encryptedFileData, optionsId, operationId, host, terminalId, transId, amount, title)
        when(response.status){
            0 -> {
                val data = response.data as CardPurchaseResponseData?
                return data?.createdOperation ?: throw ApiException(-1)
            }
            else -> throw ApiException(response.status)
        }
    }

    /**
     * Encrypts the card's 5F01 file and creates a purchase operation for the sector. If the cache
     * already holds an operation whose old image equals the file, the method throws
     * ApiException(1) instead of creating a second one, and a stale entry is removed.
     */
    suspend fun purchase(
        cardId: String,
        sector: Int,
        operationId: Int,
        host: Int,
        terminalId: Int,
        transId: Int,
        amount: Int,
        title: String?
    ): CardCreatedOperation {
        AppUtils.logger.log("VID", cardId)
        val card = cardWorker.getCard(cardId)!!
        val fileData = encodeFile5F01(card)
        val fileHash = buildCardHash(card)
        val id = ImageCache.getOperationID(AppState.token, fileHash, sector)
        if (id > Int.MIN_VALUE) {
            try {
                if (Arrays.equals(ImageCache.getOImage(id), fileData)) {
                    throw ApiException(1)
                }
                ImageCache.remove(id, AppState.token, fileHash, ImageCache.getCardNumber(id))
            } catch (e: Exception) {
                // The catch has to rethrow ApiException; otherwise the code-1 abort would be
                // swallowed and the matching cache entry removed.
                if (e is ApiException) throw e
                ImageCache.remove(id, AppState.token, fileHash, ImageCache.getCardNumber(id))
            }
        }
        // deriveCardKey returns null when the response has no key, and the !! turns that into an
        // exception for the caller.
        val key = deriveCardKey(cardId, buildCardHash(card))!!
        val iv = ByteArray(16)
        val sha256 = MessageDigest.getInstance("SHA-256", "SC")
        sha256.update(key)
        val hash = sha256.digest()
        System.arraycopy(hash, 0, iv, 0, 16)
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val encrypted = cipher.doFinal(fileData)
        return createOperation(buildCardHash(card), encrypted, sector, operationId, host, terminalId, transId, amount, title)
    }

    /**
     * Status 0 registers the new card locally with its nonce and group before returning its id and
     * url. A null id throws through !!, and so does a null data under a cast.
     */
    suspend fun issueNewCard(cipurseType: Int, amountCents: Int, groupId: Int): CardIssueOperation {
        val response = cardHelper.invokeWithOptionalArgs(type = cipurseType, amount = amountCents, groupId = groupId)
        when(response.status){
            0 -> {
                val data = (response.data as CardIssueResponseData)
                cardWorker.issueCard(data.id!!, data.nonce, groupId)
                val id = (response.data as CardIssueResponseData).id!!
                val url = (response.data as CardIssueResponseData).url
                return CardIssueOperation(id, url)
            }
            else -> throw ApiException(response.status)
        }
    }

    /**
     * Follows issueNewCard but is driven by an OTP, which is also saved against the restored card
     * id.
     */
    suspend fun restoreCard(otp: String, groupId: Int?): CardIssueOperation {
        val response = cardHelper.invokeWithOptionalArgs(otp = otp)
        when(response.status){
            0 -> {
                val data = (response.data as CardIssueResponseData)
                cardWorker.issueCard(data.id!!, data.nonce, groupId)
                val id = (response.data as CardIssueResponseData).id!!
                cardWorker.saveRestoreCardInfo(id, otp)
                val url = (response.data as CardIssueResponseData).url
                return CardIssueOperation((response.data as CardIssueResponseData).id!!, url)
            }
            else -> throw ApiException(response.status)
        }
    }

    /**
     * Encrypts the file the same way as the other card requests and asks for its state under the
     * given version. For status 0 or 7 with a state, the description is saved against the number
     * and version. Other statuses, or a missing state, return null without throwing.
     */
    suspend fun fetchCardState(key: ByteArray, fileHash: ByteArray, fileData: ByteArray, version: Int): CardState? {
        val iv = ByteArray(16)
        val sha256 = MessageDigest.getInstance("SHA-256", "SC")
        sha256.update(key)
        val hash = sha256.digest()
        System.arraycopy(hash, 0, iv, 0, 16)
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val encrypted = cipher.doFinal(fileData)
        val response = cardHelper.getCardState(fileHash, encrypted, version)
        when(response.status){
            0, 7 -> {
                response.data?.state?.let {
                    cardWorker.saveCardStateDescription(it.number, version, it.description)
                    return CardState(version, it.number, it.description)
                }
            }
        }
        return null
    }

    /**
     * Gets a new card image for the sector and writes it into the card. The image comes from
     * ImageCache when an entry's old image matches the file, and from the server otherwise. A
     * server result is cached before the write, so a failed write leaves it for refreshCardStatus
     * or a retry to apply. A result without an image returns false in its last field and is not
     * cached.
     */
    internal suspend fun syncCardImage(fingerPrint: String, sector: Int, key: ByteArray, fileHash: ByteArray, fileData: ByteArray, optionsId: Int, host: Int, terminalId: Int, transId: Int): CardSyncItem {
        var updateItem: CardUpdateItem? = null
        val id = ImageCache.getOperationID(AppState.token, fileHash, sector)
        if (id > Int.MIN_VALUE) {
            try {
                if (Arrays.equals(ImageCache.getOImage(id), fileData)) {
                    // A negative cached id becomes a null id in the item.
                    updateItem = CardUpdateItem(ImageCache.getOperationType(id), ImageCache.getOperationFormat(id), ImageCache.getOperationMode(id), ImageCache.getOperationStatus(id), ImageCache.getCardNumber(id), if (id >= 0) id else null, ImageCache.getNImage(id))
                } else {
                    ImageCache.remove(id, AppState.token, fileHash, ImageCache.getCardNumber(id))
                }
            } catch (e: Exception) {
                ImageCache.remove(id, AppState.token, fileHash, ImageCache.getCardNumber(id))
            }
        }
        if (updateItem == null) {
            // A null server result, which happens for status 0 or 7 without an update, becomes
            // ApiException(500).
            updateItem = syncCardUpdate(key, fileHash, sector, fileData, host, terminalId, transId)
                ?: throw ApiException(500)
            if (updateItem.image == null) {
                return CardSyncItem(updateItem.type, updateItem.number, updateItem.id, false)
            }
            // The image is cached under the server id, or under optionsId when that id is null,
            // with the current file as old image. A retry with the same token, hash and sector
            // therefore finds it.
            ImageCache.add(updateItem.id ?: optionsId, AppState.token, fileHash, sector, updateItem.type, updateItem.mode, updateItem.format, updateItem.number, updateItem.status, fileData, updateItem.image!!)
        }
        if (updateItem.image == null) {
            return CardSyncItem(updateItem.type, updateItem.number, updateItem.id, false)
        }
        try {
            // Any failure here, including a failed cache removal, becomes ApiException(-22). The
            // entry is removed only after a successful write.
            if (cardWorker.updateCardImage(fingerPrint, updateItem.image!!))
                ImageCache.remove(updateItem.id ?: optionsId, AppState.token, fileHash, updateItem.number)
            else
                throw ApiException(-22)
        } catch (e: Exception) {
            throw ApiException(-22)
        }
        return CardSyncItem(updateItem.type, updateItem.number, updateItem.id, true)
    }

    /**
     * Sends the encrypted file to the sync endpoint with a constant 2 and the sector. Any image in
     * the update is decrypted with the same key and IV derivation. Status 0 or 7 without an update
     * returns null, and other statuses throw.
     */
    suspend fun syncCardUpdate(key: ByteArray, fileHash: ByteArray, sector: Int, fileData: ByteArray, host: Int, terminalId: Int, transId: Int): CardUpdateItem? {
        val iv = ByteArray(16)
        val sha256 = MessageDigest.getInstance("SHA-256", "SC")
        sha256.update(key)
        val hash = sha256.digest()
        System.arraycopy(hash, 0, iv, 0, 16)
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val encrypted = cipher.doFinal(fileData)
        val response = cardHelper.syncCard(fileHash, encrypted, host, terminalId, transId, 2, sector)
        when(response.status){
            0, 7 -> {
                val data = response.data as CardSyncResponseData?
                if(data != null && data.update != null){
                    var imageData: ByteArray? = null
                    if(data.update!!.image != null){
                        val image = data.update!!.image!!
                        val iv = ByteArray(16)
                        val sha256 = MessageDigest.getInstance("SHA-256", "SC")
                        sha256.update(key)
                        val hash = sha256.digest()
                        System.arraycopy(hash, 0, iv, 0, 16)
                        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
                        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
                        imageData = cipher.doFinal(image)
                    }
                    return CardUpdateItem(data.update!!.type, data.update!!.format, data.update!!.mode, data.update!!.status, data.update!!.number, data.update!!.id, imageData)
                }
            }
            else -> throw ApiException(response.status)
        }
        return null
    }

    /**
     * Fetches a wrapped key for the card hash and unwraps it with an Android Keystore AES key
     * named by the hex SHA-256 of the fingerprint plus "-COMMUNICATE". The IV comes from regional
     * preferences stored under the same hash. The result is the SHA-256 of the unwrapped bytes,
     * always 32 bytes. A missing key returns null, and statuses other than 0 and 7 throw.
     */
    suspend fun deriveCardKey(fingerPrint: String, fileHash: ByteArray): ByteArray? {
        val response = cardHelper.getCardKeys(2, fileHash, null)
        when(response.status){
            0, 7 -> {
                val key = response.data?.cardKey?.key ?: return null
                val fingerPrintHash = Base64Util.toHex(MessageDigest.getInstance("SHA-256", "SC").digest(Base64Util.toBytes(fingerPrint)))
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
                    load(null)
                }
                val decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                val group = SettingsKeys.getRegionalVCardGroupName(AppState.getRegionGroup(), AppState.token)
                val iv = Base64Util.fromBase64(App.context.getSharedPreferences(group, 0).getString("virtual-card-communicate-iv-$fingerPrintHash", "") ?: "")
                decryptCipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("$fingerPrintHash-COMMUNICATE", null) as SecretKey, IvParameterSpec(iv))
                val decrypted = decryptCipher.doFinal(key)
                val fingerHash = MessageDigest.getInstance("SHA-256", "SC").digest(decrypted)
                return fingerHash
            }
            else -> throw ApiException(response.status)
        }
    }

    /**
     * Requests personal data newer than the stored update marker for the card's number. Status 0
     * stores the data and fetches each field the store reports as updated, and status 7 removes
     * the stored personal info. All failures, including other statuses, are swallowed.
     */
    suspend fun updateCardPData(cardId: String){
        try{
            val cardNumber = cardWorker.getCardNumber(cardId)
            val updatedDate = cardWorker.getPCardDataUpdated(cardId)
            val response = cardHelper.getCardData(cardNumber, updatedDate)
            when(response.status) {
                0 -> {
                    val data2 = response.data?.data
                    val data3 = response.data?.updated
                    val updatedFields = cardWorker.updateCardPData(cardId, data2, data3)
                    withContext(Dispatchers.IO) {
                        // The fetched field values are not used here, and fetchCardField returns
                        // null on failure.
                        updatedFields?.forEach { fetchCardField(it) }
                    }
                }
                7 -> PCardInfoHelper.removePCardInfo(cardId)
                else -> throw ApiException(response.status)
            }
        }catch (e: Exception){}
    }

    /**
     * Fetches each profile id on the IO dispatcher and stores only those that loaded, because
     * mapNotNull skips failed fetches.
     */
    suspend fun saveCardList(list: List<Int>) {
        withContext(Dispatchers.IO) {
            cardWorker.updateCardProfilesInfo(list.mapNotNull { fetchCardProfile(it) })
        }
    }

    /** Options of one sector of the virtual card. */
    suspend fun getCardOptions(key: ByteArray, fileHash: ByteArray, fileData: ByteArray, sector: Int): CardOptions? =
        fetchCardOptions(key, fileHash, fileData, sector)

    /** The user's cards as the server lists them (number and status). */
    suspend fun getCards(): List<CardListItem> = loadCardList()

    /** The card's status from the server (stored for later reads). */
    suspend fun getCardStatus(cardId: String): Int = refreshCardStatus(cardId)

    /** Restores a card by its number (OTP) into the local store. */
    suspend fun issueCard(otp: String, groupId: Int?): CardIssueOperation = restoreCard(otp, groupId)

    /**
     * Holds card-file helpers that depend only on a VirtualCard, plus a static entry point for
     * Java callers.
     */
    companion object {
        // Идентификатор карты: первые 7 байт от 4A || 88 || данные файла 3F00
        fun buildCardHash(card: VirtualCard): ByteArray {
            val data = card.file3F00.data
            val data5F00 = Base64Util.hexToBytes("88")
            val data5F00Joined = AppUtils.concatBytes(data5F00, data)
            val dk0e = Base64Util.hexToBytes("4A")
            val cardData = AppUtils.concatBytes(dk0e, data5F00Joined)
            // With file 3F00 data 01 02 03 04 05 06 07, the joined bytes are 4A 88 01 02 03 04 05
            // 06 07 and the hash is 4A 88 01 02 03 04 05. Data shorter than 5 bytes makes
            // copyOfRange throw.
            return cardData.copyOfRange(0, 7)
        }

        fun encodeFile5F01(card: VirtualCard): ByteArray {
            // The records are joined in order through a hex round trip, so the result equals their
            // raw bytes concatenated. A card without file 5F01 throws.
            val data5F01 = card.file5F01!!.records.joinToString("") { Base64Util.toHex(it) }
            return Base64Util.hexToBytes(data5F01)
        }

        /** [syncCardImage] of [repo], in the static form the Java frames call. */
        @JvmStatic
        suspend fun syncCardImage(repo: VirtualCardRepository, fingerPrint: String, sector: Int, key: ByteArray, fileHash: ByteArray, fileData: ByteArray, optionsId: Int, host: Int, terminalId: Int, transId: Int): CardSyncItem =
            repo.syncCardImage(fingerPrint, sector, key, fileHash, fileData, optionsId, host, terminalId, transId)
    }
}
