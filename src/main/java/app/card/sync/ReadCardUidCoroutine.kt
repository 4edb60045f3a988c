/*
 * Reads the connected tag's UID, padded to at least seven bytes, and throws when no tag is
 * connected.
 */
package app.card.sync

import app.analytics2.Logger2
import app.analytics2.Logger2Impl
import app.analytics2.MifareHelper
import java.util.Arrays

class ReadCardUidCoroutine() {
    suspend operator fun invoke(): ByteArray {
        Logger2Impl.log(Logger2.impl, "SAK", "getUid()")
        MifareHelper.initReader()
        if (MifareHelper.isTagConnected()) {
            Logger2Impl.log(Logger2.impl, "SAK", "Reader connected")
            var tagId = MifareHelper.tagId!!
            // A shorter UID, such as 4 bytes, gets trailing zero bytes up to 7; a longer one is
            // returned unchanged.
            if (tagId.size < 7) {
                tagId = Arrays.copyOf(tagId, 7)
            }
            return tagId
        }
        Logger2Impl.log(Logger2.impl, "SAK", "Reader NOT connected")
        throw Exception("Reader is not connected.")
    }
}
