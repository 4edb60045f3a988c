/*
 * Moves one sector from oldData to newData. Blocks 1 and 2 are written and read back through
 * MifareUtils, and block 0's value is only ever lowered, by decrementing the difference. Up to
 * three rounds repeat whatever still differs, recomputing block 0's difference from the card after
 * each decrement. Returns true once all three blocks match, and false if the value would have to
 * rise or the rounds run out; reader, write and decrement errors are thrown.
 */
package app.card.sync

import app.analytics2.ByteCodec
import app.analytics2.Logger2
import app.analytics2.Logger2Impl
import app.analytics2.MifareHelper
import java.nio.ByteBuffer

class WriteMifareSectorCoroutine(private val sector: Int, private val oldData: ByteArray, private val newData: ByteArray, private val key: ByteArray, private val mifareUtils: MifareUtils) {

    suspend operator fun invoke(): Boolean {
        Logger2Impl.log(Logger2.impl, "WRITE_SECTOR_$sector", "OLD:" + ByteCodec.toHex(oldData) + "  NEW:" + ByteCodec.toHex(newData))
        // The first four bytes are read little-endian: 0A 00 00 00 is 10, so old 10 and new 7 give
        // diff 3.
        val bufferOldArray = byteArrayOf(oldData[3], oldData[2], oldData[1], oldData[0])
        val bufferNewArray = byteArrayOf(newData[3], newData[2], newData[1], newData[0])
        val bufferOld = ByteBuffer.wrap(bufferOldArray).int
        val bufferNew = ByteBuffer.wrap(bufferNewArray).int
        var diff = bufferOld - bufferNew
        // A rise in value cannot be reached by decrementing, so this fails before touching the
        // card.
        if (diff < 0) {
            return false
        }
        var block0Success = diff == 0
        // Both arrays must hold at least 48 bytes; blocks 1 and 2 are bytes 16 to 31 and 32 to 47.
        var block1Success = java.util.Arrays.equals(oldData.copyOfRange(16, 32), newData.copyOfRange(16, 32))
        var block2Success = java.util.Arrays.equals(oldData.copyOfRange(32, 48), newData.copyOfRange(32, 48))

        Logger2Impl.log(Logger2.impl, "WRITE SECTOR", "block0Success:$block0Success  block1Success:$block1Success  block2Success:$block2Success")

        for (k in 0..2) {

            if (!block1Success) {
                MifareUtils.writeSector(mifareUtils, sector, 1, key, newData)
                // A null read compares unequal, so the block is written again next round.
                block1Success = java.util.Arrays.equals(newData.copyOfRange(16, 32), MifareUtils.readSector(mifareUtils, sector, 1, key))
            }
            if (!block2Success) {
                MifareUtils.writeSector(mifareUtils, sector, 2, key, newData)
                block2Success = java.util.Arrays.equals(newData.copyOfRange(32, 48), MifareUtils.readSector(mifareUtils, sector, 2, key))
            }
            if (!block0Success) {
                // Locks the same object as MifareUtils, so the decrement cannot interleave with
                // its reads or writes.
                synchronized(mifareUtils) {
                    var mStatus = 0
                    MifareHelper.initReader()
                    if (!MifareHelper.isTagConnected()) {
                        MifareHelper.closeMifare()
                        throw Exception("Reader is not connected 4.")
                    }
                    mStatus = MifareHelper.decrementValueBlock(sector, diff, key)
                    if (mStatus != 0) {
                        throw Exception("Decrementing error: sector = $sector, mStatus = $mStatus")
                    }
                }

                // The difference is recomputed from the value read back, so the next round
                // decrements only what remains.
                val reopenSector = MifareUtils.readSector(mifareUtils, sector, 0, key) ?:
                    throw NullPointerException()

                val bufferOldArrayAfterDec = byteArrayOf(reopenSector[3], reopenSector[2], reopenSector[1], reopenSector[0])
                val bufferOldAfterDec = ByteBuffer.wrap(bufferOldArrayAfterDec).int
                diff = bufferOldAfterDec - bufferNew
                if (diff < 0) {
                    return false
                }
                block0Success = (diff == 0)
            }
            Logger2Impl.log(Logger2.impl, "WRITE SECTOR", "block0Success:$block0Success  block1Success:$block1Success  block2Success:$block2Success")
            if (block0Success && block1Success && block2Success) {
                return true
            }
        }


        return false
    }

}
