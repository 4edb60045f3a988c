package app.card.sync

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Logger2
import java.util.Arrays
import app.api.ApiException
import ru.cyvezo.transport.cache.ImageCache

/**
 * Checks the cached operation image for a sector, then creates the purchase.
 */
internal class CreateImageOperation(
    private val cacheHolder: CardManager,
    private val sectorKey: Int,
    private val rowOffset: Int,
    private val columnOffset: Int,
    private val rowCount: Int,
    private val columnCount: Int,
    private val flags: Int,
    private val title: String
) {

    suspend fun run(): Any? {
        val logger = AppUtils.logger

        val sectorData = cacheHolder.sectorData
        val currentSectorImage = sectorData.get(sectorKey)
        // Without a cached image for this sector, no cached operation is looked up or removed.
        if (currentSectorImage == null) {
            Logger2.log(logger, "CreateOperation", "0")
            throw ApiException(-1)
        }
        Logger2.log(logger, "CreateOperation", "1")

        val imageCache = ImageCache
        val imageId = imageCache.getOperationID(
            AppState.operationGroup,
            cacheHolder.cardUid,
            sectorKey
        )

        // Int.MIN_VALUE is treated as no stored operation, and the check is skipped.
        if (imageId > Int.MIN_VALUE) {
            try {
                val oImage = imageCache.getOImage(imageId)
                // copyOfRange excludes the end index, so bytes 43–47 (five bytes) are compared
                // with the same range of the current sector image.
                val oKeyData = Arrays.copyOfRange(oImage, 43, 48)
                val currentKeyData = Arrays.copyOfRange(sectorData.get(sectorKey)!!, 43, 48)

                if (!Arrays.equals(oKeyData, currentKeyData)) {
                    val nImage = imageCache.getNImage(imageId)
                    val nKeyData = Arrays.copyOfRange(nImage, 43, 48)
                    val currentKeyData2 = Arrays.copyOfRange(sectorData.get(sectorKey)!!, 43, 48)

                    // When neither the O image nor the N image matches the current sector image,
                    // the cached operation is removed.
                    if (!Arrays.equals(nKeyData, currentKeyData2)) {
                        imageCache.remove(
                            imageId,
                            AppState.operationGroup,
                            cacheHolder.cardUid,
                            imageCache.getCardNumber(imageId)
                        )
                    } else {
                        throw ApiException(1)
                    }
                } else {
                    throw ApiException(1)
                }
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
                // Any exception while reading or comparing the stored images also removes the
                // cached operation.
                imageCache.remove(
                    imageId,
                    AppState.operationGroup,
                    cacheHolder.cardUid,
                    imageCache.getCardNumber(imageId)
                )
            }
        }

        // The purchase is created only after the cached-operation check finishes without an
        // exception.
        return cacheHolder.createPurchase(
            sectorKey, rowOffset, columnOffset, rowCount, columnCount, flags, title
        )
    }
}
