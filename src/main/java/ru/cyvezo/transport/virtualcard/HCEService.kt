/*
 * Answers NFC host card emulation commands by passing each APDU to an injected
 * VirtualCipurseAPDUWorker, but only after a gate check passes; otherwise it returns the fixed
 * bytes 6A82. Each command and response is logged as hex. The gate consults
 * AppHelper.showCardScreen only when App.activityCount is 3 or not positive. It passes
 * showCardScreen whether any of the user's cards has last status 200, a value computed once and
 * cached.
 */
package ru.cyvezo.transport.virtualcard

import app.analytics2.ByteCodec
import tools.FaqViewHolder
import app.analytics2.Logger2
import tools.hexToBytes
import app.core.AppHelper

import android.nfc.cardemulation.HostApduService
import android.os.Bundle

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import ru.cyvezo.transport.App

@AndroidEntryPoint
class HCEService : Hilt_HCEService() {

    @Inject
    lateinit var apduWorker: VirtualCipurseAPDUWorker

    @Inject
    lateinit var cardWorker: VirtualCipurseCardWorker

    var vCardsAvailable: Boolean? = null

    init {
        Logger2.log(FaqViewHolder.logger, "CARDINIT", "INIt HCEService")
    }

    /**
     * For activityCount 1, 2 or above 3 the command is accepted outright; for 3, 0 or a negative
     * count a false result from showCardScreen rejects it. Any exception also rejects it.
     */
    private fun checkCardAvailable(): Boolean {
        return try {
            val currentAppState = App.lockHolder
            val activityCount = App.activityCount
            if (activityCount == 3 || activityCount <= 0) {
                val keyguardSecure = AppHelper.showCardScreen(checkVCardAvailable())
                if (keyguardSecure.not()) return false
            }

            return true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The first successful call walks the user's cards and caches whether any has last status 200,
     * so later calls reuse that value. If an exception is thrown, the result is false and the
     * cache stays null, so the next call retries.
     */
    private fun checkVCardAvailable(): Boolean {
        return try {
            if (vCardsAvailable == null) {
                vCardsAvailable = cardWorker.getUserCardsList()
                    .any {
                        val status = cardWorker.getCardLastStatus(it)
                        status == 200
                    }
            }

            vCardsAvailable!!
        } catch (e: java.lang.Exception) {
            false
        }
    }

    override fun onDeactivated(reason: Int) {
        val LT = FaqViewHolder.logger
        Logger2.log(LT, "HCE_EMULATOR", "DEACTIVATED | status $reason")
    }

    override fun processCommandApdu(apdu: ByteArray, extras: Bundle?): ByteArray? {
        val LT = FaqViewHolder.logger
        Logger2.log(LT, "HCE_EMULATOR", "ACTIVE")
        Logger2.log(LT, "APDU_CMD", ByteCodec.toHex(apdu))

        // On rejection the APDU worker is never called.
        if (checkCardAvailable()) {
            val response = apduWorker.processAPDU(apdu)
            Logger2.log(LT, "APDU_RES", ByteCodec.toHex(response))
            return response
        }
        Logger2.log(LT, "APDU_RES", "6A82")
        return "6A82".hexToBytes()
    }
}
