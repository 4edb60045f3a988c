/*
 * Reads every block of one MIFARE Classic sector into one array after authenticating with the key.
 * Each block goes through readBlockData, and a failing block is re-authenticated and retried. The
 * result is null if authentication, the tag connection or a block's retries fail, while a removed
 * tag throws TagLostException. A non-null result calls w_2.F(1) and resets w_2.a, the counter that
 * MifareUtils.checkMifareCard raises.
 */
package app.card.sync

import android.nfc.TagLostException
import android.nfc.tech.MifareClassic
import app.analytics2.ByteCodec
import app.analytics2.Logger2
import app.analytics2.Logger2Impl
import app.analytics2.MifareHelper
import java.io.IOException
import java.util.Arrays
import kotlin.jvm.internal.w_2

class ReadMifareSectorCoroutine(private val sector: Int, private val key: ByteArray?) {

    suspend operator fun invoke(): ByteArray? {

        Logger2Impl.log(Logger2.impl, "CHECK_CARD_MIFARE", "readSector 1")
        MifareHelper.initReader()
        Logger2Impl.log(Logger2.impl, "CHECK_CARD_MIFARE", "readSector 2")
        return if (MifareHelper.isTagConnected()) {

            Logger2Impl.log(Logger2.impl, "CHECK_CARD_MIFARE", "readSector 3")

            // key must not be null despite its type; failed authentication returns null.
            if (MifareHelper.authenticateSector(sector, key!!)) {
                val mifare = MifareHelper.mifareClassic
                val sectorToBlock = mifare!!.sectorToBlock(sector)
                // Blocks hold 16 bytes. Sector 1 spans blocks 4 to 7 (64 bytes); sector 32 of a 4K
                // card spans blocks 128 to 143 (256 bytes).
                var blockCount = 4
                if (mifare!!.size == MifareClassic.SIZE_4K && sector > 31) {
                    //Sectors above 31 of a 4K card hold 16 blocks
                    blockCount = 16
                }
                val retryMax = 5
                val result = ByteArray(blockCount * 16)
                var block: ByteArray?
                var trial = 0
                var readFailed = false
                var block_i = sectorToBlock
                // block_i advances only on success, so a retry rereads the same block; trial
                // resets after each success, giving every block up to five retries.
                while (block_i < sectorToBlock + blockCount) {
                    block = readBlockData(Logger2.impl, block_i)
                    if (block != null) {
                        // Each block lands at its offset within the sector; for example, block 6
                        // of sector 1 goes to byte 32.
                        System.arraycopy(block, 0, result, (block_i - sectorToBlock) * 16, block.size)
                        block_i++
                        trial = 0
                    } else {
                        Logger2Impl.log(Logger2.impl, "readSector", "Could not read block")
                        if (!MifareHelper.isTagConnected()) {
                            Logger2Impl.log(Logger2.impl, "readSector", "Tag removed during readSector(...)")
                            throw TagLostException("Tag removed during readSector(...)")
                        }
                        if (trial < retryMax && MifareHelper.authenticateSector(sector, key)) {
                            // retry the same block after re-authenticating
                            trial++
                            continue
                        }
                        readFailed = true
                        break
                    }
                }
                if (readFailed) {
                    null
                } else {
                    // A failure while hex logging is ignored so that it cannot discard a good
                    // read.
                    try {
                        Logger2Impl.log(Logger2.impl, "IMAGE" + sector + ": ", ByteCodec.toHex(result))
                    } catch (e: Exception) {
                    }

                    result
                }
            } else {
                null
            }
        } else {
            null
        }.also {
            Logger2Impl.log(Logger2.impl, "CHECK_CARD_MIFARE", "readSector 4")
            if (it != null) {
                w_2.F(1)
                w_2.a = 0
            }
        }
    }

    /**
     * Reads one block and tries readBlock a second time after any exception. A short result, or an
     * IOException on the second try, gives null; a longer result is cut to 16 bytes.
     */
    private fun readBlockData(logger: Logger2Impl, block: Int): ByteArray? {
        try {
            Logger2Impl.log(logger, "readSector", "sector " + sector + " BLOCK " + block)
            var result: ByteArray
            try {
                result = MifareHelper.mifareClassic!!.readBlock(block)
            } catch (ignored: Exception) {
                result = MifareHelper.mifareClassic!!.readBlock(block)
            }

            Logger2Impl.log(logger, "readSector", "BLOCK " + block + " SIZE " + result.size + " | " + ByteCodec.toHex(result))

            if (result.size < 16) {
                throw IOException()
            }

            if (result.size > 16) {
                result = Arrays.copyOf(result, 16)
            }
            return result

        } catch (e: TagLostException) {
            Logger2Impl.log(logger, "readSector", "TagLostException")
            throw e
        } catch (e: IOException) {
            return null
        }

    }
}
