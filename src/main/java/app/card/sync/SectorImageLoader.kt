package app.card.sync

import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.api.ApiException
import ru.cyvezo.transport.api.models.card.CardOptions

/**
 * Loads a single card sector image and resolves its card options.
 */
internal class SectorImageLoader(
    private val sectorNumber: Int,
    private val owner: MapOperations
) {

    suspend fun load(): CardOptions? {
        val logger = AppUtils.logger

        // Collect the configured sector numbers and
        // determine the index of this sector.
        val cardSectors = FeatureFlags.getCardSector()
        val sectorList = cardSectors.map { it.sector }
        // indexOf gives -1 when sectorNumber is not configured; only index 0, the first configured
        // sector, authenticates before the first read.
        val imageKeyIndex = sectorList.indexOf(sectorNumber)

        // Data returned by the card after a successful authentication.
        var sessionData: ByteArray? = null

        // First read: authenticate when this is the first sector, then read the image.
        if (imageKeyIndex == 0) {
            var authData: ByteArray
            try {
                // Two challenges and then the session key are joined as hex; any failure here
                // surfaces as ApiException(-21).
                authData = Base64Util.fromHex(
                    ByteCodec.toHex(owner.cipurseWorker.getChallenge()) +
                    ByteCodec.toHex(owner.cipurseWorker.getChallenge()) +
                    ByteCodec.toHex(owner.cipurseWorker.sessionKey)
                )
            } catch (e: Exception) {
                Logger2.log(logger, "Cipurse", "authenticationData error")
                throw ApiException(-21)
            }
            Logger2.log(logger, "Cipurse", "authenticationData complete")

            val card = owner.cipurseWorker
            val cardKey = owner.fetchCardKey(authData)
            sessionData = card.transmit(cardKey)
            Logger2.log(logger, "Cipurse", "authentication ok")
        }

        // Read image and MAC from card.
        Logger2.log(logger, "SECTOR $sectorNumber IMAGE", "START FIRST READING")
        // Blocks are addressed by the sector's position in the configured list, not by the sector
        // number.
        val imageAndMac: ByteArray = owner.cipurseWorker.readBlocks(imageKeyIndex)
        Logger2.log(logger, "SECTOR $sectorNumber MAC_IMAGE", ByteCodec.toHex(imageAndMac))

        // Extract the clear image from three 16-byte slices.
        var encodedKey: ByteArray
        try {
            // Takes bytes 0–15, 26–41 and 52–67, so the read must be at least 68 bytes; a shorter
            // read throws and falls back to the same value as emptyKey, treating the sector as
            // empty.
            encodedKey = Base64Util.fromHex(
                ByteCodec.toHex(imageAndMac.sliceArray(0..15)) +
                ByteCodec.toHex(imageAndMac.sliceArray(26..41)) +
                ByteCodec.toHex(imageAndMac.sliceArray(52..67))
            )
        } catch (e: Exception) {
            encodedKey = Base64Util.fromHex("000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000")
        }

        Logger2.log(logger, "SECTOR $sectorNumber CLEAR_IMAGE", ByteCodec.toHex(encodedKey))

        val emptyKey = Base64Util.fromHex("000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000")

        // An empty image leaves owner.sectors and owner.keys untouched for this sector.
        if (encodedKey.contentEquals(emptyKey)) {
            Logger2.log(logger, "CipurseImage $sectorNumber", "EMPTY")
        } else {
            if (imageKeyIndex == 0) {
                // First sector in the list: store directly.
                owner.sectors.put(sectorNumber, imageAndMac)
                owner.keys[sectorNumber] = encodedKey
            } else {
                // Other sector: re-read after re-authentication.
                Logger2.log(logger, "SECTOR $sectorNumber IMAGE", "START RE-READING")
                var reReadAuth: ByteArray
                try {
                    reReadAuth = Base64Util.fromHex(
                        ByteCodec.toHex(owner.cipurseWorker.getChallenge()) +
                        ByteCodec.toHex(owner.cipurseWorker.getChallenge()) +
                        ByteCodec.toHex(owner.cipurseWorker.sessionKey)
                    )
                } catch (e: Exception) {
                    Logger2.log(logger, "Cipurse", "authenticationData error")
                    throw ApiException(-21)
                }

                try {
                    // Old entries are dropped first so that a failed re-authentication or re-read
                    // leaves no entry, making load return null below.
                    owner.sectors.remove(sectorNumber)
                    owner.keys.remove(sectorNumber)

                    Logger2.log(logger, "Cipurse", "authenticationData complete")
                    val card = owner.cipurseWorker
                    val cardKey = owner.fetchCardKey(reReadAuth)
                    sessionData = card.transmit(cardKey)
                    Logger2.log(logger, "Cipurse", "authentication ok")

                    val reReadImage = card.readBlocks(imageKeyIndex)
                    val reReadEncodedKey = Base64Util.fromHex(
                        ByteCodec.toHex(reReadImage.sliceArray(0..15)) +
                        ByteCodec.toHex(reReadImage.sliceArray(26..41)) +
                        ByteCodec.toHex(reReadImage.sliceArray(52..67))
                    )

                    // The re-read image replaces the first read; the first read is only used to
                    // decide whether the sector is empty.
                    owner.sectors.put(sectorNumber, reReadImage)
                    owner.keys[sectorNumber] = reReadEncodedKey
                } catch (e: Exception) {
                    // Failures are logged and swallowed; the caller sees only the null result.
                    Logger2.log(logger, "SECTOR $sectorNumber EXCEPTION", "AUTH and RE-READ EXCEPTION")
                }
            }
        }

        // A missing entry means nothing was stored for this sector, so no options are fetched.
        if (owner.sectors.get(sectorNumber) == null) {
            return null
        }

        // Combine the session data with the sector image and fetch the card options.
        val combinedKey = Base64Util.fromHex(ByteCodec.toHex(sessionData!!) + ByteCodec.toHex(owner.sectors.get(sectorNumber)!!))
        return owner.fetchCardOptions(combinedKey, sectorNumber)
    }
}
