package ru.cyvezo.transport.virtualcard

import app.analytics2.Logger2
import app.core.AppHelper
import java.security.SecureRandom
import java.util.Arrays
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs
import ru.cyvezo.transport.App
import tools.FaqViewHolder
import utils.ArrayUtils

/**
 * The HCE service's worker: answers a terminal's APDUs for the selected virtual CIPURSE card.
 * The terminal selects the MF (or the application by AID) and gets its FCI, asks a challenge,
 * authenticates mutually (both cryptograms from the crypto worker) and then reads the image
 * records (5F01), the IDF (5F02) and the value record file (5F03).
 */
class VirtualCipurseAPDUWorkerImpl @Inject constructor(
    private val cardWorker: VirtualCipurseCardWorker,
    private val cryptoWorker: VirtualCipurseCryptoWorker
) : VirtualCipurseAPDUWorker {
    val CARD_DISABLE = -1
    val CARD_ERROR = -2
    val CARD_WAIT = 0
    val CARD_READ = 1
    val CARD_WRITE = 2
    val CARD_SUCCESS = 3

    private var mCard: VirtualCard? = null
    private var mVUID: ByteArray? = null
    private var mPR: ByteArray? = null
    private var authenticated = false
    private var lastSelectFileFID: ByteArray? = null
    private val random = SecureRandom()

    private fun checkCardAvailable(card: VirtualCard?): Boolean {
        return try {
            if (!App.analyticsEnabled) {
                Logger2.log("APDU_CHECK", "NOT REQUIRED")
                true
            } else {
                Logger2.log("APDU_CHECK", "REQUIRED")
                if (card == null) return false
                try {
                    val visualInfo = cardWorker.getCardVisualInfo(card.vid)
                    VirtualCardShortcutHelper.addWithReplaceToShortcuts(
                        VirtualCardShortcutInfo(
                            card.vid,
                            cardWorker.getCardNumber(card.vid),
                            visualInfo.color,
                            visualInfo.name,
                            cardWorker.getCardColor(card.vid)?.default
                        )
                    )
                } catch (e: Exception) {
                }
                if (App.lockHolder.isVidFlagged(card.vid)) return false
                // the last status must be from today or yesterday
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = cardWorker.getCardLastStatusTime(card.vid)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                if (abs(System.currentTimeMillis() - calendar.timeInMillis) >= TimeUnit.HOURS.toMillis(48)) return false
                if (cardWorker.getCardLastStatus(card.vid) != 200) return false
                if (!cardWorker.cardFullDataPresent(card)) return false
                cardWorker.cardExpDateValid(card.expDate) != VirtualCardExpDateStatus.EXPIRED
            }
        } catch (e: Exception) {
            false
        }
    }

    /** The 10-byte UID under tag 4A of the MF data (88 len, then tag-length-value items). */
    private fun findUid(mf: ByteArray): ByteArray? {
        var index = 2
        while (index + 1 < mf.size) {
            val tag = mf[index].toInt() and 0xFF
            val length = mf[index + 1].toInt() and 0xFF
            if (tag == VirtualCipurseAPDUConst.TAG_UID && length == VirtualCipurseAPDUConst.UID_SIZE && index + 2 + length <= mf.size) {
                return mf.copyOfRange(index + 2, index + 2 + length)
            }
            index += 2 + length
        }
        return null
    }

    private fun startSession(): ByteArray {
        authenticated = false
        mPR = null
        lastSelectFileFID = null
        if (AppHelper.isMainScreenActive() || FaqViewHolder.isEmulator()) {
            App.lockHolder.setCardState(CARD_ERROR)
            return VirtualCipurseStatusWord.ERROR
        }
        val card = cardWorker.getSelectedCard()
        mCard = card
        if (card == null || !checkCardAvailable(card)) {
            App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
            return VirtualCipurseStatusWord.ERROR
        }
        App.analyticsEnabled = false
        mVUID = findUid(card.file3F00.data)
        return successData(card.file3F00.data)
    }

    private fun select(apdu: ByteArray): ByteArray {
        if (App.activityCount == 3 || App.activityCount <= 0) {
            App.analyticsEnabled = true
        }
        App.lockHolder.setCardStateDelayed(CARD_READ, 2000)
        return try {
            when {
                Arrays.equals(ArrayUtils.slice(0, 7, apdu), VirtualCipurseAPDUConst.SELECT_MF) -> {
                    Logger2.log("HCE_EMULATOR", "IS SELECT MF")
                    startSession()
                }
                Arrays.equals(ArrayUtils.slice(0, 4, apdu), VirtualCipurseAPDUConst.SELECT_SERVICE_PREFIX) -> {
                    Logger2.log("HCE_EMULATOR", "IS SELECT AID")
                    val length = if (apdu.size > 4) apdu[4].toInt() and 0xFF else 0
                    if (Arrays.equals(ArrayUtils.slice(5, 5 + length, apdu), VirtualCipurseAPDUConst.CARD_AID)) {
                        startSession()
                    } else {
                        VirtualCipurseStatusWord.ERROR
                    }
                }
                else -> {
                    if (mCard == null) return VirtualCipurseStatusWord.ERROR
                    val fid = ArrayUtils.slice(5, 7, apdu)
                    val card = mCard!!
                    val present = when {
                        Arrays.equals(fid, VirtualCipurseAPDUConst.FILE_IMAGE_FID) -> card.file5F01 != null
                        Arrays.equals(fid, VirtualCipurseAPDUConst.FILE_IDF_FID) -> card.file5F02 != null
                        Arrays.equals(fid, VirtualCipurseAPDUConst.FILE_VRF_FID) -> card.file5F03 != null
                        else -> false
                    }
                    if (present) {
                        lastSelectFileFID = fid
                        VirtualCipurseStatusWord.SUCCESS
                    } else {
                        lastSelectFileFID = null
                        VirtualCipurseStatusWord.ERROR
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.log("HCE_EMULATOR", "IS SELECT EXCEPTION")
            App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
            VirtualCipurseStatusWord.ERROR
        }
    }

    private fun getChallenge(): ByteArray {
        if (mCard == null) return VirtualCipurseStatusWord.ERROR
        authenticated = false
        val pR = ByteArray(VirtualCipurseAPDUConst.RANDOM_SIZE)
        random.nextBytes(pR)
        mPR = pR
        return successData(pR)
    }

    private fun mutualAuthenticate(apdu: ByteArray): ByteArray {
        val card = mCard ?: return VirtualCipurseStatusWord.ERROR
        val pR = mPR ?: return VirtualCipurseStatusWord.SECURE_ERROR
        val vUID = mVUID ?: return VirtualCipurseStatusWord.SECURE_ERROR
        mPR = null
        val length = if (apdu.size > 4) apdu[4].toInt() and 0xFF else 0
        if (length != VirtualCipurseAPDUConst.RANDOM_SIZE + VirtualCipurseAPDUConst.CRYPTOGRAM_SIZE || apdu.size < 5 + length) {
            return VirtualCipurseStatusWord.WRONG_LENGTH
        }
        val tR = ArrayUtils.slice(5, 5 + VirtualCipurseAPDUConst.RANDOM_SIZE, apdu)
        val cT = ArrayUtils.slice(5 + VirtualCipurseAPDUConst.RANDOM_SIZE, 5 + length, apdu)
        return try {
            val expected = cryptoWorker.calcCT(card.vid, vUID, pR)
            if (!java.security.MessageDigest.isEqual(expected, cT)) {
                App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
                VirtualCipurseStatusWord.AUTH_ERROR
            } else {
                authenticated = true
                successData(cryptoWorker.calcCP(card.vid, vUID, tR))
            }
        } catch (e: Exception) {
            App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
            VirtualCipurseStatusWord.SECURE_ERROR
        }
    }

    /** READ RECORD: P1 record number, P2 = (SFI shl 3) or 4, or 4 for the selected file. */
    private fun readRecord(apdu: ByteArray): ByteArray {
        val card = mCard ?: return VirtualCipurseStatusWord.ERROR
        if (!authenticated) return VirtualCipurseStatusWord.SECURE_ERROR
        App.lockHolder.setCardState(CARD_READ)
        val recordNumber = apdu[2].toInt() and 0xFF
        val sfi = (apdu[3].toInt() and 0xFF) ushr 3
        val fid = if (sfi == 0) lastSelectFileFID else byteArrayOf(0x5F, sfi.toByte())
        return when {
            Arrays.equals(fid, VirtualCipurseAPDUConst.FILE_IMAGE_FID) -> {
                val record = card.file5F01?.records?.getOrNull(recordNumber - 1)
                if (record == null) VirtualCipurseStatusWord.RECORD_NOT_FOUND else successData(record)
            }
            Arrays.equals(fid, VirtualCipurseAPDUConst.FILE_VRF_FID) -> {
                val data = card.file5F03?.data
                if (data == null || recordNumber != 1) {
                    VirtualCipurseStatusWord.RECORD_NOT_FOUND
                } else {
                    // the value record is the last file a terminal reads
                    App.lockHolder.setCardStateDelayed(CARD_SUCCESS, 500)
                    successData(data)
                }
            }
            else -> VirtualCipurseStatusWord.ERROR
        }
    }

    /** READ BINARY of the IDF: P1-P2 offset, Le length (0 = up to the end). */
    private fun readBinary(apdu: ByteArray): ByteArray {
        val card = mCard ?: return VirtualCipurseStatusWord.ERROR
        if (!authenticated) return VirtualCipurseStatusWord.SECURE_ERROR
        if (!Arrays.equals(lastSelectFileFID, VirtualCipurseAPDUConst.FILE_IDF_FID)) return VirtualCipurseStatusWord.ERROR
        val data = card.file5F02?.data ?: return VirtualCipurseStatusWord.ERROR
        App.lockHolder.setCardState(CARD_READ)
        val offset = ((apdu[2].toInt() and 0x7F) shl 8) or (apdu[3].toInt() and 0xFF)
        if (offset > data.size) return VirtualCipurseStatusWord.WRONG_OFFSET
        val le = if (apdu.size > 4) apdu[4].toInt() and 0xFF else 0
        val end = if (le == 0) data.size else minOf(data.size, offset + le)
        return successData(data.copyOfRange(offset, end))
    }

    private fun successData(data: ByteArray): ByteArray = ArrayUtils.concat(data, VirtualCipurseStatusWord.SUCCESS)

    private fun startsWith(apdu: ByteArray, prefix: ByteArray): Boolean =
        Arrays.equals(ArrayUtils.slice(0, prefix.size, apdu), prefix)

    override fun processAPDU(apdu: ByteArray): ByteArray {
        if (apdu.size < 4) return VirtualCipurseStatusWord.WRONG_LENGTH
        return when {
            startsWith(apdu, VirtualCipurseAPDUConst.SELECT_SERVICE_PREFIX) || startsWith(apdu, VirtualCipurseAPDUConst.SELECT_FILE_PREFIX) -> {
                Logger2.log("HCE_EMULATOR", "IS SELECT")
                select(apdu)
            }
            startsWith(apdu, VirtualCipurseAPDUConst.GET_CHALLENGE_PREFIX) -> getChallenge()
            startsWith(apdu, VirtualCipurseAPDUConst.MUTUAL_AUTH_PREFIX) -> mutualAuthenticate(apdu)
            startsWith(apdu, VirtualCipurseAPDUConst.READ_LF_PREFIX) || startsWith(apdu, VirtualCipurseAPDUConst.READ_LF_PREFIX_00) -> {
                Logger2.log("HCE_EMULATOR", "IS READ")
                readRecord(apdu)
            }
            startsWith(apdu, VirtualCipurseAPDUConst.READ_BINARY_PREFIX) || startsWith(apdu, VirtualCipurseAPDUConst.READ_BINARY_PREFIX_04) -> readBinary(apdu)
            else -> {
                Logger2.log("HCE_EMULATOR", "IS UNKNOWN")
                App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
                VirtualCipurseStatusWord.ERROR
            }
        }
    }
}
