/*
 * Answers card commands for a virtual card as a small state machine: processAPDU routes each APDU
 * to select, to readFile, or to an error word. Select of the MF checks whether the selected card
 * may be used. Select of the service loads the card's perso extra JSON into mExtra. Select of a
 * file records its FID. A read then returns one hex record from the "01" array in mExtra. The
 * fields mCard, lastSelectFileFID and mExtra carry state between calls. Because of this, reads
 * work only after a service select, and a read by FID needs 7F01 to be the last file selected.
 */
package ru.cyvezo.transport.virtualcard

import common.FaqViewHolder
import app.analytics2.Logger2
import common.hexStringToByteArray
import app.core.AppHelper
import java.util.Arrays
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.json.JSONObject
import ru.cyvezo.transport.App
import utils.ArrayUtils

class VirtualKZHNOCipurseAPDUWorkerImpl(
    private val cardWorker: VirtualCipurseCardWorker,
    private val cryptoWorker: VirtualCipurseCryptoWorker
): VirtualCipurseAPDUWorker {
    /**
     * Card-state codes passed to App.lockHolder.setCardState and setCardStateDelayed, the latter
     * with a 2000 ms delay.
     */
    val CARD_DISABLE = -1
    val CARD_ERROR = -2
    val CARD_WAIT = 0
    val CARD_READ = 1
    val CARD_WRITE = 2
    val CARD_SUCCESS = 3

    /**
     * The read postfixes are compared with every byte from index 3 to the end, so a read matches
     * only when the command is exactly 5 bytes long.
     */
    val file7F01_FID = byteArrayOf(0x7f.toByte(), 0x01)
    val file7F02_FID = byteArrayOf(0x7f.toByte(), 0x02)
    val file7F03_FID = byteArrayOf(0x7f.toByte(), 0x03)
    val file7F0D_FID = byteArrayOf(0x7f.toByte(), 0x0d)
    val READ_7F01_SFI_POSTFIX = byteArrayOf(0x0c.toByte(), 0xe4.toByte())
    val READ_7F01_FID_POSTFIX = byteArrayOf(0x04.toByte(), 0xe4.toByte())

    /**
     * State kept between APDUs: the card taken at MF or service select, the FID of the last file
     * select, and the record JSON from the service select.
     */
    private var mCard: VirtualCard? = null
    private var lastSelectFileFID: ByteArray? = null
    private var mTR: ByteArray? = null
    private var mPR: ByteArray? = null
    private var mVUID: ByteArray? = null
    private var mExtra: String? = null

    /**
     * When analyticsEnabled is false, no checks run and the result is true. Otherwise the card is
     * rejected for any of these: a flagged vid, a last status time 48 hours or more from the start
     * of its day, a last status other than 200, incomplete card data, or an expired date. A null
     * card or any exception gives false.
     */
    private fun checkCardAvailable(card: VirtualCard?): Boolean {
        return try {
            if (!App.analyticsEnabled) {
                Logger2.log("APDU_CHECK", "NOT REQUIRED")
                true
            } else {
                Logger2.log("APDU_CHECK", "REQUIRED")
                card?.let {
                    // The shortcut update is best effort: any exception from it is caught and
                    // ignored, so the checks below still run.
                    try {
                        Logger2.log("PAY SHORT", "Start add replace")
                        val cardName = cardWorker.getCardVisualInfo(it.vid)
                        VirtualCardShortcutHelper.addWithReplaceToShortcuts(
                            VirtualCardShortcutInfo(
                                it.vid,
                                cardWorker.getCardNumber(it.vid),
                                cardName.color,
                                cardName.name,
                                cardWorker.getCardColor(it.vid)?.default
                            )
                        )
                        Logger2.log("PAY SHORT", "finish add replace")
                    } catch (e: Exception) {
                    }
                    if (App.lockHolder.isVidFlagged(it.vid)) {
                        return false
                    }
                    val lastStatusTime = cardWorker.getCardLastStatusTime(it.vid)
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = lastStatusTime
                    // Age is counted from local midnight of the status day. A status at 01:00 two
                    // days ago, checked at 00:30 today, gives 48.5 hours and is rejected, though
                    // only 47.5 hours have passed. abs also rejects times 48 hours or more in the
                    // future.
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    val lastStatusDay = calendar.timeInMillis
                    val difference = System.currentTimeMillis() - lastStatusDay
                    if (abs(difference) >= TimeUnit.HOURS.toMillis(48)) {
                        return false
                    }
                    if (cardWorker.getCardLastStatus(it.vid) != 200) {
                        return false
                    }
                    if (!cardWorker.cardFullDataPresent(it)) {
                        return false
                    }
                    // Any status other than EXPIRED passes.
                    return cardWorker.cardExpDateValid(it.expDate) != VirtualCardExpDateStatus.EXPIRED
                }
                // Reached only for a null card, since every path inside let returns from the
                // function.
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun isReadFileCmd(apdu: ByteArray): Boolean {
        return Arrays.equals(ArrayUtils.slice(0, 2, apdu), VirtualCipurseAPDUConst.READ_LF_PREFIX) ||
                Arrays.equals(ArrayUtils.slice(0, 2, apdu), VirtualCipurseAPDUConst.READ_LF_PREFIX_00)
    }

    /**
     * Matches the service-select prefix on 4 bytes, the full MF select on 7, or the file-select
     * prefix on 5.
     */
    private fun isSelectCmd(apdu: ByteArray): Boolean {
        return Arrays.equals(ArrayUtils.slice(0, 4, apdu), VirtualCipurseAPDUConst.SELECT_SERVICE_PREFIX) ||
                Arrays.equals(ArrayUtils.slice(0, 7, apdu), VirtualCipurseAPDUConst.SELECT_MF) ||
                Arrays.equals(ArrayUtils.slice(0, 5, apdu), VirtualCipurseAPDUConst.SELECT_FILE_PREFIX)
    }

    /**
     * P1 (apdu[2]) is a 1-based record number, so P1 = 1 reads index 0 of the "01" array. The
     * decoded hex is followed by the SUCCESS word. A missing or negative index gives
     * RECORD_NOT_FOUND, while a missing mExtra or bad JSON gives ERROR.
     */
    private fun readFile(apdu: ByteArray): ByteArray {
        App.lockHolder.setCardState(CARD_READ)
        return try {
            if (Arrays.equals(ArrayUtils.slice(3, apdu.size, apdu), READ_7F01_SFI_POSTFIX)) {
                // reading by SFI needs no prior file selection
            } else if (Arrays.equals(ArrayUtils.slice(3, apdu.size, apdu), READ_7F01_FID_POSTFIX)) {
                // A read by FID is allowed only right after 7F01 was selected.
                if (lastSelectFileFID == null || !Arrays.equals(lastSelectFileFID, file7F01_FID)) {
                    return VirtualCipurseStatusWord.SECURE_ERROR
                }
            } else {
                return VirtualCipurseStatusWord.SECURE_ERROR
            }

            // mExtra is set only by the service select; if it is null here, the throw ends in
            // ERROR with a delayed error state.
            val responseObj: String = mExtra!!
            val recordArr = JSONObject(responseObj)
                .getJSONArray("01")
            try {
                successData(recordArr.getString(apdu[2].minus(1)).hexStringToByteArray())
            } catch (e: Exception) {
                VirtualCipurseStatusWord.RECORD_NOT_FOUND
            }
        } catch (e: Exception) {
            App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
            VirtualCipurseStatusWord.ERROR
        }
    }

    private fun select(apdu: ByteArray): ByteArray {
        // Cleared on every select, so only the file select immediately before a read counts for a
        // read by FID.
        lastSelectFileFID = null
        App.lockHolder.apply {
            // Turning analyticsEnabled on makes the next checkCardAvailable run its full checks.
            if (App.activityCount == 3 || App.activityCount <= 0) {
                App.analyticsEnabled = true
            }
        }
        App.lockHolder.setCardStateDelayed(CARD_READ, 2000)
        return try {
            val selectResponse = when {
                Arrays.equals(ArrayUtils.slice(0, 7, apdu), VirtualCipurseAPDUConst.SELECT_MF) -> {
                    // The MF select is refused while the main screen is active or an emulator is
                    // detected.
                    if (AppHelper.isMainScreenActive() || FaqViewHolder.isEmulator()) {
                        App.lockHolder.setCardState(CARD_ERROR)
                        VirtualCipurseStatusWord.ERROR
                    } else {
                        Logger2.log("HCE_EMULATOR", "IS SELECT MF")
                        mCard = cardWorker.getSelectedCard()
                        if (checkCardAvailable(mCard)) {
                            // The flag is turned off after a pass, so later MF selects skip the
                            // checks until select turns it on again.
                            App.analyticsEnabled = false
                            VirtualCipurseStatusWord.SUCCESS
                        } else {
                            App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
                            VirtualCipurseStatusWord.ERROR
                        }
                    }
                }
                // Matches the whole command: the service prefix, the length of the 12-byte AID as
                // encoded by lengthToHex, then the AID itself.
                Arrays.equals(apdu, ArrayUtils.concat(ArrayUtils.concat(VirtualCipurseAPDUConst.SELECT_SERVICE_PREFIX, FaqViewHolder.lengthToHex("FACD000357FF536F63494401".hexStringToByteArray().size).hexStringToByteArray()), "FACD000357FF536F63494401".hexStringToByteArray())) -> {
                    Logger2.log("HCE_EMULATOR", "IS SELECT SERVICE")
                    App.lockHolder.loadSelectedCardId()
                    // the perso extra holds the card records, so it is only checked here, not logged
                    cardWorker.getSelectedCardPersoExtra()!!
                    // A missing extra throws at the !! above, and malformed JSON throws here; both
                    // reach the outer catch. Only a missing key inside valid JSON becomes null
                    // below.
                    JSONObject(cardWorker.getSelectedCardPersoExtra()!!)
                    val extra = try {
                        JSONObject(cardWorker.getSelectedCardPersoExtra()!!).getString("FACD000357FF536F63494401")
                    } catch (e: Exception) {
                        null
                    }
                    // Assigned before the check, so a failed service select also leaves mExtra
                    // null or empty.
                    mExtra = extra
                    if (extra != null && extra.isNotEmpty()) {
                        mCard = cardWorker.getSelectedCard()
                        VirtualCipurseStatusWord.SUCCESS
                    } else {
                        VirtualCipurseStatusWord.ERROR
                    }
                }
                Arrays.equals(ArrayUtils.slice(0, 5, apdu), VirtualCipurseAPDUConst.SELECT_FILE_PREFIX) -> {
                    // The FID is taken from bytes 5 and 6 of the command.
                    lastSelectFileFID = ArrayUtils.slice(5, 7, apdu)
                    when {
                        Arrays.equals(lastSelectFileFID, file7F01_FID) ||
                                Arrays.equals(lastSelectFileFID, file7F02_FID) ||
                                Arrays.equals(lastSelectFileFID, file7F03_FID) ||
                                Arrays.equals(lastSelectFileFID, file7F0D_FID) -> {
                            VirtualCipurseStatusWord.SUCCESS
                        }
                        else -> {
                            // Reset so that a later read by FID also fails.
                            lastSelectFileFID = null
                            App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
                            VirtualCipurseStatusWord.ERROR
                        }
                    }
                }
                else -> {
                    Logger2.log("HCE_EMULATOR", "IS SELECT UNKNOWN")
                    App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
                    VirtualCipurseStatusWord.ERROR
                }
            }
            selectResponse
        } catch (e: Exception) {
            Logger2.log("HCE_EMULATOR", "IS SELECT EXCEPTION")
            App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
            VirtualCipurseStatusWord.ERROR
        }
    }

    private fun successData(data: ByteArray): ByteArray {
        return ArrayUtils.concat(data, VirtualCipurseStatusWord.SUCCESS)
    }

    override fun processAPDU(apdu: ByteArray): ByteArray {
        // Select is tested first, so a command matching both a select and a read pattern is
        // handled as a select.
        val apduData = when {
            isSelectCmd(apdu) -> {
                Logger2.log("HCE_EMULATOR", "IS SELECT")
                select(apdu)
            }
            isReadFileCmd(apdu) -> {
                Logger2.log("HCE_EMULATOR", "IS READ")
                readFile(apdu)
            }
            else -> {
                Logger2.log("HCE_EMULATOR", "IS UNKNOWN")
                // Unknown commands set a delayed error state and return the ERROR word, leaving
                // the stored state untouched.
                App.lockHolder.setCardStateDelayed(CARD_ERROR, 2000)
                VirtualCipurseStatusWord.ERROR
            }
        }
        return apduData
    }
}
