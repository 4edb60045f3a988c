/*
 * Wraps MifareHelper to read or write one block and to check a tag's type. Reads and writes
 * reinitialise the reader and require a connected tag. They hold the lock passed in, which can
 * only be this object, so they never interleave with each other.
 */
package app.card.sync

import android.nfc.Tag
import app.analytics2.Logger2
import app.analytics2.Logger2Impl
import app.analytics2.MifareHelper
import app.api.ApiException
import org.spongycastle.crypto.digests.a_2
import ru.cyvezo.transport.App
import kotlin.jvm.internal.w_2

object MifareUtils {

    /**
     * Returns null when no tag is connected.
     */
    fun readSector(lock: MifareUtils, sector: Int, block: Int, key: ByteArray): ByteArray? {
        synchronized(lock) {
            MifareHelper.initReader()
            return if (MifareHelper.isTagConnected()) {
                MifareHelper.readSectorBlock(sector, block, key)
            } else null
        }
    }

    @Throws(Exception::class)
    fun writeSector(lock: MifareUtils, sector: Int, block: Int, key: ByteArray, data: ByteArray) {
        synchronized(lock) {
            var mStatus: Int
            MifareHelper.initReader()
            if (MifareHelper.isTagConnected()) {
                // data is a whole-sector image, so block 2 takes bytes 32 to 47; a nonzero status
                // aborts with an exception.
                mStatus = MifareHelper.writeSectorBlock(data.copyOfRange(block* 16, (block+1)*16), sector, key, block)
                if (mStatus != 0) {
                    throw Exception("Writing error: block = $block, mStatus = $mStatus")
                }
            } else {
                MifareHelper.closeMifare()
                throw Exception("Reader is not connected 3.")
            }
        }
    }


    @Throws(ApiException::class)
    fun checkMifareCard(tag: Tag): Boolean {
        return try {
            val type: Int = MifareHelper.checkTagType(tag)
            Logger2Impl.log(Logger2.impl, "MIFARE_CHECK", type.toString())

            // Type 0 is accepted, -1 and -2 raise ApiException(-23), and any other type returns
            // false.
            when (type) {
                -2, -1 -> {
                    // When w_2.r() is positive, w_2.a counts failed checks up to 3; once it
                    // reaches 3, each further failure calls w_2.F(-1) instead.
                    if (w_2.r() > 0) {
                        val last = w_2.a
                        if (last >= 3) {
                            w_2.F(-1)
                        } else {
                            w_2.a = last + 1
                        }
                    }

                    throw ApiException(-23)
                }
                0 -> true
                else -> false
            }

        } catch (e: Exception) {
            // Only ApiException(-23) can escape, and only when the a_2.c lookup returns a negative
            // value; every other failure yields false.
            if (e is ApiException && e.code == -23) {
                // read only; the lookup below does not use it
                App.lockHolder
                if (a_2.c(0, 0, "settings", "mifare") < 0) {
                    throw e
                }
            }

            false
        }

    }
}
