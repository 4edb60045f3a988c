/*
 * Keeps one shared Mifare Classic connection for NFC tags delivered to an activity, and reads,
 * writes and decrements card blocks over it. enableNfcForegroundDispatch routes NfcA tags to the
 * activity. checkTagType stores each new tag, possibly rebuilt by fixSakTag, as currentTag and
 * classifies it, and initReader then opens a MifareClassic handle on that tag. The block
 * operations all work on the shared mifareClassic handle and authenticate with key B through
 * authenticateSector first. State passes between calls only through the mutable fields, and
 * isTagConnected also swaps in pendingTag whenever the link is down. The block operations
 * dereference mifareClassic with !!, so they need a prior initReader that set it.
 */
package app.analytics2

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.MifareClassic
import android.nfc.tech.NfcA
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import androidx.fragment.app.FragmentActivity
import app.core.AppHelper
import java.io.IOException
import java.util.Arrays
import ru.cyvezo.transport.App

object Initializer {
    private const val LOG_TAG = "j"
    /**
     * connectMifare checks this before incrementing from 0, so it makes up to six connect
     * attempts, while authenticateSector makes exactly five.
     */
    private const val MAX_RETRY_ATTEMPTS = 5

    /**
     * Null until initReader finds a tag that supports MifareClassic. closeMifare clears it only
     * when close() succeeds.
     */
    var mifareClassic: MifareClassic? = null
    var currentTag: Tag? = null
    /**
     * isTagConnected moves this into currentTag when the link is down, and checkTagType clears it.
     */
    var pendingTag: Tag? = null
    var tagId: ByteArray? = null
    /**
     * While false and the handle is connected, initReader returns without doing anything.
     * checkTagType, the promotion of a pending tag and a failed init all set it back to true.
     */
    var reconnectNeeded = true

    fun initReader() {
        Logger2.log(AppUtils.logger, "INIT_MCR", "${reconnectNeeded} | ${isTagConnected()}")
        // The log call above already ran isTagConnected, so a pending tag may have been promoted
        // and this flag set before the check.
        if (!reconnectNeeded && isTagConnected()) {
            return
        }

        try {
            Logger2.log(AppUtils.logger, "SAK", "Init MFC")
            Logger2.log(AppUtils.logger, "SAK", "Init MFC tmpMFC created")
            // An existing connection is only closed here below Android 13
            if (isTagConnected() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Logger2.log(AppUtils.logger, "SAK", "Init MFC close")
                closeMifare()
            }
            // MifareClassic.get returns null for a tag whose tech list lacks MifareClassic, so the
            // connect block below is skipped.
            val tmpMFC = MifareClassic.get(currentTag)
            mifareClassic = tmpMFC
            if (mifareClassic != null) {
                try {
                    // An IOException after all retries is swallowed here. Any other exception
                    // reaches the outer catch, which marks a reconnect as needed and rethrows.
                    connectMifare()
                    if (!isTagConnected()) {
                        // A handle that connected without error but reports no connection is
                        // closed, which clears mifareClassic.
                        closeMifare()
                    }
                } catch (e: IOException) {
                }
            }
            // This is set even when no connection was made, but the early return above also
            // requires isTagConnected, so the next call tries again.
            reconnectNeeded = false
        } catch (e: Exception) {
            reconnectNeeded = true
            throw e
        }
    }

    fun closeMifare() {
        val tmpMFC = mifareClassic ?: return
        try {
            tmpMFC.close()
            // On an IOException the handle stays assigned, so later calls still see the old
            // object.
            mifareClassic = null
        } catch (e: IOException) {
            try {
                val lockHolder = App.lockHolder
                val systemService = AppHelper.getAppContext().getSystemService("nfc") as NfcManager
                val adapter = systemService.defaultAdapter
                if (adapter != null) {
                    adapter.isEnabled
                }
            } catch (e: java.lang.Exception) { }
        }
    }

    fun connectMifare() {
        var tries = 0
        while (true) {
            try {
                Logger2.log(AppUtils.logger, "SAK", "MFC == NULL ${mifareClassic == null}")
                // A null handle makes !! throw, and the generic branch below retries and rethrows
                // it like any other failure.
                mifareClassic!!.connect()
                break
            } catch (e: IOException) {
                Logger2.log(AppUtils.logger, "SAK", "MFC connect IOException")
                if (tries >= MAX_RETRY_ATTEMPTS) {
                    throw e
                }
                tries++
            } catch (e: Exception) {
                Logger2.log(AppUtils.logger, "SAK", "MFC connect Exception | ${e.message}")
                if (tries >= MAX_RETRY_ATTEMPTS) {
                    throw e
                }
                tries++
            }
        }
        // Gives each later tag operation a one-second timeout.
        mifareClassic!!.setTimeout(1000)
    }

    fun enableNfcForegroundDispatch(targetActivity: FragmentActivity) {
        Logger2.log(AppUtils.logger, "READERTAG", "enableNfcForegroundDispatch")
        val nfcAdapter = NfcAdapter.getDefaultAdapter(targetActivity.baseContext)
        if (nfcAdapter != null && nfcAdapter.isEnabled) {
            // The intent targets the activity's own class with SINGLE_TOP, so tag intents reach
            // the running instance rather than a new one.
            val tempIntent = Intent(targetActivity, targetActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val tph: PendingIntent
            // From API 31 a mutability flag is required, and FLAG_MUTABLE lets the system add the
            // tag extras to the intent.
            if (Build.VERSION.SDK_INT >= 31) {
                tph = PendingIntent.getActivity(targetActivity, 0, tempIntent, PendingIntent.FLAG_MUTABLE)
            } else {
                tph = PendingIntent.getActivity(targetActivity, 0, tempIntent, 0)
            }
            nfcAdapter.enableForegroundDispatch(targetActivity, tph, null, arrayOf<Array<String>>(
                arrayOf(NfcA::class.java.name))
            )
        }
    }
    
    fun isTagConnected(): Boolean {
        Logger2.log(AppUtils.logger, "SAK", "isConnected()")
        var result = false
        try {
            val tmpMFC = mifareClassic
            // An exception from isConnected counts as not connected.
            if (tmpMFC != null && tmpMFC.isConnected) {
                result = true
            }
        } catch (e: Exception) {}
        if (!result) {
            // A tag that arrived meanwhile becomes the current one
            if (pendingTag != null) {
                currentTag = pendingTag
                reconnectNeeded = true
                pendingTag = null
            }
        }
        Logger2.log(AppUtils.logger, "SAK", "isConnected() result = $result")
        return result
    }

    /**
     * Returns 0 for a Mifare Classic tag, -1 or -2 for tags recognized by ATQA/SAK,
     * -3 for other tags and -4 when no tag is available.
     */
    fun checkTagType(oldTag: Tag): Int {
        pendingTag = null
        // Later steps and initReader use the possibly rebuilt tag, not the one passed in.
        currentTag = fixSakTag(oldTag)
        tagId = currentTag!!.id
        reconnectNeeded = true
        if (currentTag == null) {
            return -4
        }
        val tagTechList = currentTag!!.techList
        // A tag that already lists MifareClassic returns 0 without any ATQA or SAK check.
        if (listOf(*tagTechList).contains(MifareClassic::class.java.name)) {
            return 0
        }
        val nfcA = NfcA.get(currentTag)
        val atqa = nfcA.atqa
        // SAK is examined only when the second ATQA byte is 0 and the first is one of four values.
        // For example, ATQA {4, 0} with SAK 8 returns -1.
        if (atqa[1].toInt() == 0) {
            val value = atqa[0].toInt()
            if (value == 4 || value == 68 || value == 2 || value == 66) {
                // The SAK is narrowed to a signed byte, so 136.toByte() is -120 and matches a SAK
                // of 0x88.
                val sak = nfcA.sak.toByte()
                val hexDigits = HexDigits.hexDigits
                // Logs the SAK as two hex digits, high nibble first. The mask drops the sign
                // extension, so -120 logs as 8 and 8.
                Logger2.log(AppUtils.logger, "MIFARE_CHECK", "SAK " +
                    hexDigits[sak.toInt() shr 4 and 0xF].toString() +
                    hexDigits[sak.toInt() and 0xF].toString())
                if (sak == 8.toByte() || sak == 9.toByte() || sak == 24.toByte() || sak == 136.toByte()) {
                    return -1
                }
                if (sak == 104.toByte() || sak == 40.toByte()) {
                    return -2
                }
            }
        }
        return -3
    }

    /**
     * Rebuilds the tag from its parcel when the NfcA SAK values differ or the
     * MifareClassic extras are missing; otherwise returns the tag unchanged.
     */
    fun fixSakTag(tag1: Tag?): Tag? {
        if (tag1 == null) {
            return null
        }
        var sak: Short? = null
        var sakDiff = false
        var combinedSak: Short = 0

        val techList = tag1.techList
        Logger2.log(AppUtils.logger, "SAK", "techlist " + Arrays.toString(techList))

        // The tag is serialized and read back field by field in its parcel order: id, tech ids,
        // extras, service handle, cookie from API 34, mock flag and binder. Any read out of order
        // corrupts every later field.
        val parcel = Parcel.obtain()
        Logger2.log(AppUtils.logger, "SAK", "parcel $parcel")
        tag1.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // A negative length leaves the id empty, so a rebuilt tag is written with length 0.
        val length = parcel.readInt()
        var id = ByteArray(0)
        if (length >= 0) {
            id = ByteArray(length)
            parcel.readByteArray(id)
        }
        val technologies = IntArray(parcel.readInt())
        parcel.readIntArray(technologies)
        val techExtras = parcel.createTypedArray(Bundle.CREATOR)
        val serviceHandle = parcel.readInt()
        // Android 14 writes the tag's cookie after the service handle.
        val cookie = if (Build.VERSION.SDK_INT >= 34) parcel.readLong() else 0L
        val isMock = parcel.readInt()
        val tagService: IBinder? = if (isMock == 0) {
            parcel.readStrongBinder()
        } else {
            null
        }
        parcel.recycle()

        Logger2.log(AppUtils.logger, "SAK", "patch")
        var count = 0
        var techId = -1
        var mifareTechId = -1
        var sakLock = true
        // Index count is shared by techList and techExtras. techId is the first NfcA entry, and
        // combinedSak is the OR of all NfcA SAKs. For example, SAKs 8 and 16 set sakDiff and give
        // 24.
        techList.forEach { tech ->
            if (tech == NfcA::class.java.name) {
                Logger2.log(AppUtils.logger, "SAK",
                    count.toString() + " | " + techExtras?.get(count)!!.getShort("sak"))
                if (techId == -1) {
                    techId = count
                }
                val extras = techExtras!![count]
                if (extras != null && extras.containsKey("sak")) {
                    val nextSak = extras.getShort("sak")
                    if (sak == null) {
                        sak = nextSak
                    } else if (!sakDiff) {
                        sakDiff = sak != nextSak
                    }
                    combinedSak = (extras.getShort("sak").toInt() or combinedSak.toInt()).toShort()
                    // This stays true only while every NfcA entry with a SAK is the first one, so
                    // more than one such entry clears it.
                    sakLock = techId == count
                }
            } else if (tech == MifareClassic::class.java.name) {
                mifareTechId = count
            }
            count++
        }

        var fixStates = 0
        // The first NfcA bundle is rewritten only when several NfcA entries carried differing
        // SAKs.
        if (!sakLock && sakDiff) {
            Logger2.log(AppUtils.logger, "SAK", "new SAK " + combinedSak.toInt())
            techExtras!![techId]!!.putShort("sak", combinedSak)
            fixStates = 1
        }

        if (techId != -1 && mifareTechId != -1) {
            if (techExtras!![mifareTechId] == null) {
                // A MifareClassic entry with no extras is given the first NfcA bundle.
                techExtras[mifareTechId] = techExtras[techId]
                fixStates = 1
            }
        }
        // With nothing patched, the original tag is returned and no second parcel is built.
        if (fixStates == 0) {
            return tag1
        }

        // Writes the fields back in exactly the order they were read, so Tag.CREATOR can parse
        // them.
        val parcel2 = Parcel.obtain()
        parcel2.writeInt(id.size)
        parcel2.writeByteArray(id)
        parcel2.writeInt(technologies.size)
        parcel2.writeIntArray(technologies)
        parcel2.writeTypedArray(techExtras, 0)
        parcel2.writeInt(serviceHandle)
        if (Build.VERSION.SDK_INT >= 34) parcel2.writeLong(cookie)
        parcel2.writeInt(isMock)
        if (isMock == 0) {
            parcel2.writeStrongBinder(tagService)
        }
        parcel2.setDataPosition(0)
        val newTag = Tag.CREATOR.createFromParcel(parcel2)
        parcel2.recycle()

        Logger2.log(AppUtils.logger, "SAK", "techlist new " + Arrays.toString(newTag.techList))
        return newTag
    }

    fun readSectorBlock(sector: Int, block: Int, key: ByteArray): ByteArray? {
        if (!authenticateSector(sector, key)) return null

        val chunk = ByteArray(4 * 4)

        // Converts the in-sector block into an absolute block index by adding the sector's first
        // block.
        val blockIndex: Int = mifareClassic!!.sectorToBlock(sector) + block
        var i = 1
        var toReturn: ByteArray? = null
        while (i < 5) {
            try {
                val data = mifareClassic!!.readBlock(blockIndex)
                // A reply shorter than 16 bytes is treated as a failed read and retried. A longer
                // one is cut to its first 16 bytes.
                if (data.size < chunk.size) {
                    throw IOException()
                }
                var resCopy = data
                if (data.size > chunk.size) {
                    resCopy = data.copyOf(chunk.size)
                }
                System.arraycopy(resCopy, 0, chunk, 0, resCopy.size)
                toReturn = chunk
            } catch (e: TagLostException) {
                throw e
            } catch (e: IOException) {
                // If the link is down, the IOException becomes a TagLostException. Otherwise the
                // sector is re-authenticated and the read retried, for at most four reads, after
                // which null is returned.
                if (!isTagConnected()) {
                    throw TagLostException("Tag removed during readSector(...)")
                }
                if (i < 5 && authenticateSector(sector, key)) {
                    i++
                    continue
                }
            }
            // Reached after a successful read, or when re-authentication fails, in which case
            // toReturn is still null.
            return toReturn
        }
        return null
    }

    fun authenticateSector(sector: Int, key: ByteArray): Boolean {
        for (i in 0 until MAX_RETRY_ATTEMPTS) {
            try {
                // Only key B is tried. A false result is retried, and any exception other than
                // IOException propagates to the caller.
                val result = mifareClassic!!.authenticateSectorWithKeyB(sector, key)
                Logger2.log(AppUtils.logger, "readSector", "AUTH RES = $result")
                if (result) {
                    return true
                }
            } catch (e: IOException) {
                Logger2.log(AppUtils.logger, LOG_TAG, "Error (recoverable) authenticating with tag.")
                // Stops early once the tag is gone. isTagConnected may also promote a pending tag
                // at this point.
                if (!isTagConnected()) {
                    return false
                }
            }
        }
        return false
    }

    fun writeSectorBlock(data: ByteArray, sector: Int, key: ByteArray, block: Int): Int {
        // The result is a code: 1 for a bad sector, 2 for a bad block, 3 for data that is not 16
        // bytes, 4 for failed authentication, 0 for written, and -1 when retries are exhausted.
        // With 16 sectors, sector 16 gives 1.
        if (mifareClassic!!.sectorCount - 1 < sector) {
            return 1
        }
        if (mifareClassic!!.getBlockCountInSector(sector) - 1 < block) {
            return 2
        }
        if (data.size != 16) {
            return 3
        }
        var result = 4
        if (!authenticateSector(sector, key)) {
            return 4
        }
        val blockIndex: Int = mifareClassic!!.sectorToBlock(sector) + block

        var i = 0
        while (true) {
            try {
                mifareClassic!!.writeBlock(blockIndex, data)
                return 0
            } catch (e: TagLostException) {
                throw e
            } catch (e: IOException) {
                if (!isTagConnected()) {
                    throw TagLostException("Tag removed during writeBlock(...)")
                }

                // Each retry re-authenticates first, so up to six writes are attempted. A failed
                // re-authentication returns 4.
                if (i < MAX_RETRY_ATTEMPTS) {
                    if (authenticateSector(sector, key)) {
                        i++
                        continue
                    }
                } else {
                    result = -1
                }
                return result
            }
        }
    }

    @Throws(TagLostException::class)
    fun decrementValueBlock(sector: Int, value: Int, key: ByteArray): Int {
        if (mifareClassic!!.sectorCount - 1 < sector) {
            return 1
        }
        // Checks only that the sector has at least one block, because the value block used is the
        // sector's first block.
        if (mifareClassic!!.getBlockCountInSector(sector) - 1 < 0) {
            return 2
        }

        if (!authenticateSector(sector, key)) {
            return 3
        }

        val blockIndex: Int = mifareClassic!!.sectorToBlock(sector)
        try {
            // decrement changes the value in the card's internal register, and transfer then
            // stores it into the block. This operation is not retried, so an IOException with the
            // tag still present returns -1.
            mifareClassic!!.decrement(blockIndex, value)
            mifareClassic!!.transfer(blockIndex)
            return 0
        } catch (e: TagLostException) {
            throw e
        } catch (e: IOException) {
            if (!isTagConnected()) {
                throw TagLostException("Tag removed during writeValueBlock(...)")
            }
            return -1
        }
    }

}
