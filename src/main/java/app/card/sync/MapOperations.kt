package app.card.sync

import app.account.flow.CardHelper
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.api.ApiException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.coroutineScope
import repository.CipurseWorker
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardCreatedOperation
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.card.CardOptionsResponseData
import ru.cyvezo.transport.api.models.card.CardPurchaseResponseData
import ru.cyvezo.transport.api.models.card.CardState
import ru.cyvezo.transport.api.models.card.CardStateResponseData
import ru.cyvezo.transport.api.models.card.CardSyncItem
import ru.cyvezo.transport.api.models.card.CardSyncResponseData
import workers.CardWorker

/**
 * A physical CIPURSE card on the reader. The card keys stay on the server: the card challenges
 * go to the server, which answers the authentication command; the sector images read after it
 * (with their MACs) are checked by the server for options, state, purchase and sync. Requests of
 * this card are of type 1.
 */
class CipurseCardService(
    val worker: CardWorker
) : SyncCallbacks {
    val cipurseWorker: CipurseWorker get() = worker.cipurseWorker

    /** Sector images as read from the card (image and MACs), by sector number. */
    val sectors: MutableMap<Int, ByteArray> = ConcurrentHashMap()

    /** Clear sector images (the MACs taken out), by sector number. */
    val keys: MutableMap<Int, ByteArray> = ConcurrentHashMap()

    /** The read sectors, looked up by the operation steps. */
    val mapRepository: MutableMap<Int, ByteArray> get() = sectors

    private val cardHelper: CardHelper get() = worker.cardHelper

    /** The authentication command for the card, built by the server from the challenge data. */
    suspend fun fetchCardKey(authData: ByteArray): ByteArray {
        val response = cardHelper.getCardKeys(KEY_TYPE, authData, null)
        if (response.status != 0) throw ApiException(response.status)
        return response.data?.cardKey?.key ?: throw ApiException(-21)
    }

    /** Options of a sector from the authentication answer joined with the sector image. */
    suspend fun fetchCardOptions(data: ByteArray, sector: Int): CardOptions? {
        val response = cardHelper.getCardOptionsWithLimit(null, data, KEY_TYPE, sector)
        if (response.status != 0 && response.status != 7) return null
        val options = (response.data as CardOptionsResponseData?)?.options ?: return null
        return CardOptions(KEY_TYPE, options.sync, options.activeOperation, options.availableOperations, sector, KEY_TYPE, null, sectors[sector])
    }

    /** Authenticates as needed, reads a sector and loads its options. */
    suspend fun moveCoroutine(sector: Int): CardOptions? = SectorImageLoader(sector, this).load()

    /** The state of a clear sector image. */
    suspend fun fetchCardState(image: ByteArray, sector: Int): CardState {
        val response = cardHelper.getCardStateWithLimit(null, image, KEY_TYPE, sector)
        if (response.status != 0) throw ApiException(response.status)
        val state = (response.data as CardStateResponseData?)?.state ?: throw ApiException(-21)
        return CardState(sector, state.number, state.description)
    }

    /** States of the read sectors. */
    suspend fun performInitialCheck(): Map<Int, CardState> = coroutineScope { loadCardStates(this) }

    /**
     * Syncs the pending operation of a sector: the sector is read again after a new
     * authentication, the server answers the update for that image and the update is sent to the
     * card as the server built it. Throws ApiException(-22) when the card refuses it.
     */
    suspend fun handleRequestError(sector: Int, format: Int, mode: Int, status: Int): CardSyncItem {
        moveCoroutine(sector)
        val image = sectors[sector] ?: throw ApiException(-21)
        val response = cardHelper.syncCard(null, image, format, mode, status, KEY_TYPE, sector)
        if (response.status != 0 && response.status != 7) throw ApiException(response.status)
        val update = (response.data as CardSyncResponseData?)?.update ?: throw ApiException(500)
        val command = update.image ?: return CardSyncItem(update.type, update.number, update.id, false)
        try {
            cipurseWorker.transmit(command)
        } catch (e: Exception) {
            Logger2.log(AppUtils.logger, "Cipurse", "update error sector $sector")
            throw ApiException(-22)
        }
        sectors.remove(sector)
        keys.remove(sector)
        return CardSyncItem(update.type, update.number, update.id, true)
    }

    /** Same as [handleRequestError]; the sector caches are emptied by the caller. */
    suspend fun syncCard(sector: Int, format: Int, mode: Int, status: Int): CardSyncItem =
        handleRequestError(sector, format, mode, status)

    /** Creates a purchase for a read sector. */
    suspend fun purchaseOperation(
        sector: Int,
        productId: Int,
        tariffId: Int,
        amount: Int,
        count: Int,
        paymentType: Int,
        description: String?
    ): CardCreatedOperation {
        val image = sectors[sector] ?: throw ApiException(-1)
        val response = cardHelper.purchaseCardWithKeys(null, image, KEY_TYPE, sector, productId, tariffId, amount, count, paymentType, description)
        if (response.status != 0) throw ApiException(response.status)
        return (response.data as CardPurchaseResponseData?)?.createdOperation ?: throw ApiException(-1)
    }

    /** States, options and sync results of the card's sectors. */
    suspend fun checkCard(): Map<Int, CardCheckResult> = CardOptionsCollector(this).invoke()

    override suspend fun loadState(): Any? = checkCard()

    override suspend fun submitBatch(i: Int, i1: Int, i2: Int, i3: Int, i4: Int, i5: Int, s: String?): Any? =
        createMapOperation(this, i, i1, i2, i3, i4, i5, s ?: "")

    // The operation id (i1) is not needed: the server finds the operation by the sector image.
    override suspend fun awaitReply(i: Int, i1: Int, i2: Int, i3: Int, i4: Int): Any? =
        cacheRefresh(i, i2, i3, i4)

    companion object {
        /** Key type and request type of CIPURSE cards. */
        const val KEY_TYPE = 1

        // The steps in the static form the Java frames call, with the card passed first.
        @JvmStatic
        suspend fun fetchCardKey(card: CipurseCardService, authData: ByteArray): ByteArray = card.fetchCardKey(authData)

        @JvmStatic
        suspend fun fetchCardOptions(card: CipurseCardService, data: ByteArray, sector: Int): CardOptions? =
            card.fetchCardOptions(data, sector)

        @JvmStatic
        suspend fun fetchCardState(card: CipurseCardService, image: ByteArray, sector: Int): CardState =
            card.fetchCardState(image, sector)
    }
}

/** The name the card steps use for the CIPURSE card service. */
typealias MapOperations = CipurseCardService
