package repository

import android.nfc.Tag
import android.nfc.tech.IsoDep
import app.analytics2.ByteCodec
import app.analytics2.Logger2
import app.api.ApiException
import java.io.IOException
import java.security.SecureRandom
import ru.cyvezo.transport.virtualcard.VirtualCipurseAPDUConst

/**
 * The terminal side of a physical CIPURSE card over IsoDep: the CIPURSE application is selected
 * on connect, then challenges, the server-built authentication command and the image file reads
 * go through [transmit]. Every card answer must end with 90 00; the status word is stripped.
 */
class CipurseWorker {
    private var isoDep: IsoDep? = null

    /** Terminal random of the current session, sent to the server with the card challenges. */
    var sessionKey: ByteArray = ByteArray(VirtualCipurseAPDUConst.RANDOM_SIZE)
        private set

    private val random = SecureRandom()

    /** True when the tag carries IsoDep; connects and selects the CIPURSE application. */
    fun connect(tag: Tag): Boolean {
        close()
        val dep = IsoDep.get(tag) ?: return false
        try {
            dep.connect()
            dep.timeout = 2000
            isoDep = dep
            transmit(
                VirtualCipurseAPDUConst.SELECT_SERVICE_PREFIX +
                    byteArrayOf(VirtualCipurseAPDUConst.CARD_AID.size.toByte()) +
                    VirtualCipurseAPDUConst.CARD_AID + byteArrayOf(0x00)
            )
            random.nextBytes(sessionKey)
            return true
        } catch (e: Exception) {
            Logger2.log("Cipurse", "connect error ${e.message}")
            close()
            return false
        }
    }

    fun close() {
        try {
            isoDep?.close()
        } catch (e: IOException) {
        }
        isoDep = null
    }

    val isConnected: Boolean get() = isoDep?.isConnected == true

    /** GET CHALLENGE: the card's random for the next authentication. */
    fun getChallenge(): ByteArray =
        transmit(VirtualCipurseAPDUConst.GET_CHALLENGE_PREFIX + byteArrayOf(VirtualCipurseAPDUConst.RANDOM_SIZE.toByte()))

    /** Sends one command APDU and returns the answer data without the 90 00 status word. */
    fun transmit(apdu: ByteArray): ByteArray {
        val dep = isoDep ?: throw ApiException(-21)
        val answer = try {
            dep.transceive(apdu)
        } catch (e: IOException) {
            throw ApiException(-21)
        }
        Logger2.log("Cipurse", ByteCodec.toHex(apdu) + " -> " + ByteCodec.toHex(answer))
        if (answer.size < 2 || answer[answer.size - 2] != 0x90.toByte() || answer[answer.size - 1] != 0x00.toByte()) {
            throw ApiException(-21)
        }
        return answer.copyOf(answer.size - 2)
    }

    /**
     * Reads the image file of the sector at [index] in the configured sector list: image files
     * follow each other from 5F01, read whole (Le 00) after selecting them.
     */
    fun readBlocks(index: Int): ByteArray {
        val fid = VirtualCipurseAPDUConst.FILE_IMAGE_FID
        val fileId = ((fid[0].toInt() and 0xFF) shl 8) + (fid[1].toInt() and 0xFF) + index
        transmit(VirtualCipurseAPDUConst.SELECT_FILE_PREFIX + byteArrayOf((fileId shr 8).toByte(), fileId.toByte()))
        return transmit(VirtualCipurseAPDUConst.READ_BINARY_PREFIX + byteArrayOf(0x00, 0x00, 0x00))
    }
}
