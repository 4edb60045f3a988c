package app.card.sync

import app.account.flow.CardHelper
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.api.ApiException
import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.cyvezo.transport.api.models.card.CardActiveOperationItem
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardCreatedOperation
import ru.cyvezo.transport.api.models.card.CardOptions
import ru.cyvezo.transport.api.models.card.CardPurchaseResponseData
import ru.cyvezo.transport.api.models.card.CardState
import ru.cyvezo.transport.api.models.card.CardStateResponseData
import ru.cyvezo.transport.api.models.card.CardSyncItem
import ru.cyvezo.transport.api.models.card.CardSyncResponseData
import ru.cyvezo.transport.api.models.card.CardUpdateItem
import ru.cyvezo.transport.cache.ImageCache
import workers.CardWorker

/**
 * A Mifare Classic card on the reader: the sector keys come from the server for the card UID,
 * sectors are read with key B and their images sent for state, options, purchase and sync. A sync
 * writes the server's new image back to the sector. Requests of this card are of type 2 (Mifare).
 */
class MifareCardRepository(
    val worker: CardWorker,
    /** The card UID, padded to 7 bytes. */
    val cardUid: ByteArray
) : SyncCallbacks {
    /** Key type of the Mifare key requests and card type of the other requests. */
    val cardId: Int = CARD_TYPE

    /** Key B of each sector, by sector number. */
    val sectorKeys: MutableMap<Int, ByteArray> = ConcurrentHashMap()

    /** Last image read of each sector, by sector number. */
    val sectorData: MutableMap<Int, ByteArray> = ConcurrentHashMap()

    private val cardHelper: CardHelper get() = worker.cardHelper

    private val tagLock = Mutex()

    /**
     * Loads the key of a sector (once per card) and reads the sector into [sectorData]. A sector
     * whose key or image can't be had is left out; true when the sector was read.
     */
    suspend fun loadSectorKey(keyType: Int, uid: ByteArray?, sector: Int): Boolean {
        var key = sectorKeys[sector]
        if (key == null) {
            val response = cardHelper.getCardKeys(keyType, uid ?: cardUid, sector)
            val cardKey = response.data?.cardKey
            if (response.status != 0 || cardKey == null) {
                Logger2.log(AppUtils.logger, "CHECK_CARD_MIFARE", "sector $sector | KEY ERROR ${response.status}")
                return false
            }
            key = cardKey.key
            sectorKeys[sector] = key
        }
        // One sector at a time on the tag, whatever coroutine asks.
        val image = tagLock.withLock { ReadMifareSectorCoroutine(sector, key)() } ?: return false
        sectorData[sector] = image
        return true
    }

    /** The state of a read sector; null when the server gives none. */
    suspend fun saveSector(uid: ByteArray, image: ByteArray, keyType: Int, sector: Int): CardState? =
        sign(this, uid, image, keyType, sector)

    /** Options of every listed sector that could be read, by sector number. */
    suspend fun loadOptions(sectors: List<Int>): HashMap<Int, CardOptions> {
        val result = HashMap<Int, CardOptions>()
        for (sector in sectors) {
            Logger2.log(AppUtils.logger, "SECTOR $sector", "START OPTIONS CHECK")
            sectorData.remove(sector)
            if (!loadSectorKey(cardId, cardUid, sector)) continue
            val options = validate(this, cardUid, sectorData[sector], cardId, sector) ?: continue
            result[sector] = options
        }
        return result
    }

    /**
     * Syncs the pending operation of a sector: the new image comes from the local image cache
     * when an earlier sync of the same image stopped before writing, else from the server; it is
     * then written to the card. Throws ApiException(-22) when the write fails.
     */
    suspend fun getCardSyncItem(sector: Int, operationId: Int, format: Int, mode: Int, status: Int): CardSyncItem =
        writeBlocks(this, sector, operationId, format, mode, status)

    /** The sync request for a sector image: the server's update, or null on failure. */
    suspend fun fetchCardUpdate(
        uid: ByteArray?,
        image: ByteArray?,
        format: Int,
        mode: Int,
        status: Int,
        type: Int?,
        sector: Int?
    ): CardUpdateItem? {
        val response = cardHelper.syncCard(uid ?: cardUid, image, format, mode, status, type, sector)
        if (response.status != 0 && response.status != 7) throw ApiException(response.status)
        return (response.data as CardSyncResponseData?)?.update
    }

    /**
     * Creates a purchase for a read sector. The check of a pending cached operation is done by
     * [CreateImageOperation] before this runs.
     */
    suspend fun createPurchase(
        sector: Int,
        productId: Int,
        tariffId: Int,
        amount: Int,
        count: Int,
        paymentType: Int,
        description: String?
    ): CardCreatedOperation {
        val image = sectorData[sector] ?: throw ApiException(-1)
        val response = cardHelper.purchaseCard(cardUid, image, sector, productId, tariffId, amount, count, paymentType, description)
        if (response.status != 0) throw ApiException(response.status)
        return (response.data as CardPurchaseResponseData?)?.createdOperation ?: throw ApiException(-1)
    }

    /** States, options and sync results of the card's sectors. */
    suspend fun checkCard(): Map<Int, CardCheckResult> = checkCardStates()

    /** Re-reads a sector and syncs its operation. */
    suspend fun resync(sector: Int, operationId: Int, format: Int, mode: Int, status: Int): CardSyncItem =
        FaqCacheReload(this, sector, operationId, format, mode, status).invoke() as CardSyncItem

    /** Purchase for a sector after the cached-operation check. */
    suspend fun purchase(sector: Int, productId: Int, tariffId: Int, amount: Int, count: Int, paymentType: Int, description: String?): CardCreatedOperation =
        CreateImageOperation(this, sector, productId, tariffId, amount, count, paymentType, description ?: "").run() as CardCreatedOperation

    override suspend fun loadState(): Any? = checkCard()

    override suspend fun submitBatch(i: Int, i1: Int, i2: Int, i3: Int, i4: Int, i5: Int, s: String?): Any? =
        purchase(i, i1, i2, i3, i4, i5, s)

    override suspend fun awaitReply(i: Int, i1: Int, i2: Int, i3: Int, i4: Int): Any? =
        resync(i, i1, i2, i3, i4)

    companion object {
        const val CARD_TYPE = 2

        /** Re-reads a sector (its key is kept) and syncs its operation. */
        @JvmStatic
        suspend fun loadSectors(repo: MifareCardRepository, sector: Int, operationId: Int, format: Int, mode: Int, status: Int): CardSyncItem {
            if (!repo.loadSectorKey(repo.cardId, repo.cardUid, sector)) throw ApiException(-21)
            return repo.getCardSyncItem(sector, operationId, format, mode, status)
        }

        /** Options of a sector image; null when the server gives none. */
        @JvmStatic
        suspend fun validate(repo: MifareCardRepository, uid: ByteArray?, image: ByteArray?, keyType: Int, sector: Int): CardOptions? {
            if (image == null) return null
            // An operation cached for this very image is synced from the cache, without asking
            // the server.
            val owner = AppState.operationGroup
            val cachedId = ImageCache.getOperationID(owner, uid ?: repo.cardUid, sector)
            if (cachedId > Int.MIN_VALUE) {
                try {
                    if (Arrays.equals(ImageCache.getOImage(cachedId), image)) {
                        val item = CardActiveOperationItem(
                            if (cachedId >= 0) cachedId else 0,
                            ImageCache.getOperationFormat(cachedId),
                            ImageCache.getOperationMode(cachedId),
                            ImageCache.getOperationType(cachedId),
                            null,
                            ImageCache.getOperationStatus(cachedId)
                        )
                        return CardOptions(keyType, 1, item, null, sector, keyType, uid ?: repo.cardUid, image)
                    }
                    ImageCache.remove(cachedId, owner, uid ?: repo.cardUid, ImageCache.getCardNumber(cachedId))
                } catch (e: Exception) {
                    ImageCache.remove(cachedId, owner, uid ?: repo.cardUid, ImageCache.getCardNumber(cachedId))
                }
            }
            val response = repo.cardHelper.getCardOptions(uid ?: repo.cardUid, image, sector)
            val options = response.data?.options
            if (response.status != 0 || options == null) return null
            return CardOptions(
                keyType,
                options.sync,
                options.activeOperation,
                options.availableOperations,
                sector,
                keyType,
                uid ?: repo.cardUid,
                image
            )
        }

        /** State of a sector image; null when the server gives none. */
        @JvmStatic
        suspend fun sign(repo: MifareCardRepository, uid: ByteArray?, image: ByteArray?, keyType: Int, sector: Int): CardState? {
            if (image == null) return null
            val response = repo.cardHelper.getCardState(uid ?: repo.cardUid, image, sector)
            val state = (response.data as CardStateResponseData?)?.state
            if (response.status != 0 || state == null) return null
            return CardState(sector, state.number, state.description)
        }

        /** See [getCardSyncItem]. */
        @JvmStatic
        suspend fun writeBlocks(repo: MifareCardRepository, sector: Int, operationId: Int, format: Int, mode: Int, status: Int): CardSyncItem {
            val image = repo.sectorData[sector] ?: throw ApiException(-21)
            val key = repo.sectorKeys[sector] ?: throw ApiException(-21)
            val owner = AppState.operationGroup
            var update: CardUpdateItem? = null
            val cachedId = ImageCache.getOperationID(owner, repo.cardUid, sector)
            if (cachedId > Int.MIN_VALUE) {
                try {
                    if (Arrays.equals(ImageCache.getOImage(cachedId), image)) {
                        update = CardUpdateItem(
                            ImageCache.getOperationType(cachedId), ImageCache.getOperationFormat(cachedId),
                            ImageCache.getOperationMode(cachedId), ImageCache.getOperationStatus(cachedId),
                            ImageCache.getCardNumber(cachedId), if (cachedId >= 0) cachedId else null,
                            ImageCache.getNImage(cachedId)
                        )
                    } else {
                        ImageCache.remove(cachedId, owner, repo.cardUid, ImageCache.getCardNumber(cachedId))
                    }
                } catch (e: Exception) {
                    ImageCache.remove(cachedId, owner, repo.cardUid, ImageCache.getCardNumber(cachedId))
                }
            }
            if (update == null) {
                update = repo.fetchCardUpdate(repo.cardUid, image, format, mode, status, repo.cardId, sector)
                    ?: throw ApiException(500)
                val newImage = update.image
                    ?: return CardSyncItem(update.type, update.number, update.id, false)
                ImageCache.add(
                    update.id ?: operationId, owner, repo.cardUid, sector, update.type, update.mode,
                    update.format, update.number, update.status, image, newImage
                )
            }
            val newImage = update.image ?: return CardSyncItem(update.type, update.number, update.id, false)
            val written = try {
                WriteMifareSectorCoroutine(sector, image, newImage, key, repo.worker.mifareUtils)()
            } catch (e: Exception) {
                Logger2.log(AppUtils.logger, "WRITE SECTOR", "sector $sector | ${e.message}")
                false
            }
            if (!written) throw ApiException(-22)
            repo.sectorData[sector] = newImage
            ImageCache.remove(update.id ?: operationId, owner, repo.cardUid, update.number)
            return CardSyncItem(update.type, update.number, update.id, true)
        }
    }
}
