/*
 * Serves NFC host card emulation commands with the same gate as HCEService, but without injection:
 * the card and APDU workers are built on the first command. The APDU worker is a
 * VirtualKZHNOCipurseAPDUWorkerImpl over that card worker and a new crypto worker. Accepted
 * commands go to it, and rejected ones get the fixed bytes 6A82.
 */
package ru.cyvezo.transport.virtualcard

import app.analytics2.ByteCodec
import tools.FaqViewHolder
import app.analytics2.Logger2
import tools.hexToBytes
import app.core.AppHelper

import android.nfc.cardemulation.HostApduService
import android.os.Bundle

import ru.cyvezo.transport.App

class KZHNOHCEService : HostApduService() {

    var cardWorker: VirtualCipurseCardWorkerImpl? = null

    var apduWorker: VirtualCipurseAPDUWorker? = null

    var vCardsAvailable: Boolean? = null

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
     * Relies on processCommandApdu having created cardWorker first; if it is null, the exception
     * is caught and the result is false. A successful result is cached for later calls.
     */
    private fun checkVCardAvailable(): Boolean {
        return try {
            if (vCardsAvailable == null) {
                vCardsAvailable = cardWorker!!.getUserCardsList()
                    .any {
                        val status = cardWorker!!.getCardLastStatus(it)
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
        Logger2.log(LT, "HCE_EMULATOR", "DEACTIVATED")
    }

    override fun processCommandApdu(apdu: ByteArray, extras: Bundle?): ByteArray? {
        val LT = FaqViewHolder.logger
        Logger2.log(LT, "HCE_EMULATOR", "ACTIVE")
        Logger2.log(LT, "APDU_CMD", ByteCodec.toHex(apdu))
        // Both workers stay on the instance after the first command. The card worker must exist
        // before the APDU worker is built, because the APDU worker takes it.
        if (cardWorker == null) {
            cardWorker = VirtualCipurseCardWorkerImpl()
        }
        if (apduWorker == null) {
            val crypt = VirtualCipurseCryptoWorkerImpl()
            apduWorker = VirtualKZHNOCipurseAPDUWorkerImpl(cardWorker!!, crypt)
        }
        if (checkCardAvailable()) {

            val response = apduWorker!!.processAPDU(apdu)
            Logger2.log(LT, "APDU_RES", ByteCodec.toHex(response))
            return response
        } else return "6A82".hexToBytes()
    }
}
