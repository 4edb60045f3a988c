package app.sync

import android.content.Context
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.card.sync.CardSectorSyncJob
import app.card.sync.VirtualCardRepository
import app.core.AppHelper
import kotlinx.coroutines.Dispatchers
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.workmanager.VirtualCardBackgroundUpdateWorkManager

class BackgroundUpdateTask(private val workManager: VirtualCardBackgroundUpdateWorkManager) {

    private val TAG = "Status Background"

    private val logger = AppUtils.logger
    private var savedFlag = 0
    private var cachedCards: List<String> = emptyList()

    /**
     * Failures in the steps are swallowed so the widgets are refreshed on every run. finish only
     * runs when the steps return normally.
     */
    suspend fun run() {
        try {
            runSteps()
            finish()
        } catch (e: Exception) {
            // no-op
        }

        try {
            AppHelper.updateCardWidgets()
        } catch (e: Exception) {
            // no-op
        }
    }

    /**
     * A nonzero savedFlag means no account was present and this run unlocked from regional
     * settings, so the pending auth state is cleared before rescheduling.
     */
    private fun finish() {
        if (savedFlag != 0) {
            AppState.pendingAuth = null
        }
        VirtualCardBackgroundUpdateWorkManager.runBackgroundCheck(workManager)
    }

    private suspend fun runSteps() {
        Logger2.log(logger, TAG, "doWork: start")
        // An early return is not a failure, so finish still runs and reschedules.
        if (AppHelper.isCardActivityOpen() || !AppUtils.isSessionActive()) return
        // Clearing both makes the check below request a fresh session unless a step in between
        // sets them again.
        AppUtils.sessionKey = null
        AppUtils.sessionSecret = null
        Logger2.log(logger, TAG, "app not running")

        if (SecureSettings.hasAccount()) {
            savedFlag = 0
        } else {
            Logger2.log(logger, TAG, "AppAuthentication not present")
            SecureSettings.loadRegionalSettings()
            if (SecureSettings.isPinSecure()) {
                Logger2.log(logger, TAG, "pin active")
                if (!(try { unlockWithPin() } catch (e: Exception) { false })) {
                    Logger2.log(logger, TAG, "bad 1")
                    // Rescheduled here because the throw below skips finish.
                    VirtualCardBackgroundUpdateWorkManager.runBackgroundCheck(workManager)
                    throw Exception()
                }
            }
            savedFlag = 1
        }

        if (AppUtils.sessionKey == null || AppUtils.sessionSecret == null) {
            Logger2.log(logger, TAG, "login")
            workManager.cityExport.apiSessionWorker.refreshSession()
        }

        if (SecureSettings.refreshRegionId() && FeatureFlags.canUseCardMode2()) {
            Logger2.log(logger, TAG, "isRegistered and HCE enable")
            try {
                val groupKey = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.regionId)
                val prefs = AppHelper.getAppContext().getSharedPreferences(groupKey, Context.MODE_PRIVATE)
                val isChecked = prefs.getBoolean("virtual-card-user-local-check", false)
                if (!isChecked) {
                    val session = workManager.cityExport.cardWorker.createCardSession() as VirtualCardRepository
                    session.startSync()
                }
            } catch (e: Exception) {
                // no-op
            }

            try {
                Logger2.log(logger, TAG, "get cards")
                val cards = workManager.cityExport.virtualCipurseCardWorker.getUserCardsList()
                // cards that reported status 200 within the last two hours are skipped
                cachedCards = cards.filter { vcard ->
                    val lastStatusTime = workManager.cityExport.virtualCipurseCardWorker.getCardLastStatusTime(vcard)
                    // abs treats a status time in the future like one in the past. A card with
                    // status 200 from 90 minutes ago is skipped; at 3 hours, or with any other
                    // status, it is synced.
                    val diff = abs(lastStatusTime - System.currentTimeMillis())
                    !(diff < TimeUnit.HOURS.toMillis(2) &&
                        workManager.cityExport.virtualCipurseCardWorker.getCardLastStatus(vcard) == 200)
                }

                // Cards flagged here are unflagged by removeFlagged after the sync, even when the
                // sync throws.
                cachedCards.forEach { App.lockHolder.addFlaggedVid(it) }
            } catch (e: Exception) {
                // Ends the steps without syncing, and removeFlagged is not reached.
                return
            }

            try {
                Logger2.log(logger, TAG, "check cards")
                val session = workManager.cityExport.cardWorker.createCardSession() as VirtualCardRepository
                // The job gets a copy, not the cachedCards reference.
                val cardList = cachedCards.toList()
                withContext(Dispatchers.IO) { CardSectorSyncJob(session, null, cardList).run(this) }
            } catch (e: Exception) {
                // no-op
            }
            removeFlagged()
        }
    }

    private fun removeFlagged() {
        try {
            cachedCards.forEach { App.lockHolder.removeFlaggedVid(it) }
        } catch (e: Exception) {
            // no-op
        }
    }

    /**
     * Returns false for a null or empty PIN or ciphertext. A wrong PIN usually fails in doFinal
     * with a padding exception, which propagates instead of returning false. The "SC" provider
     * must be registered or getInstance throws.
     */
    @Throws(Exception::class)
    private fun unlockWithPin(): Boolean {
        val pin: String? = this.workManager.magicValue
        if (pin == null || pin.isEmpty()) {
            return false
        }
        val cipherText: String? = this.workManager.publicKey
        if (cipherText == null || cipherText.isEmpty()) {
            return false
        }
        val cipherBytes = Base64Util.decode(cipherText)
        val pinBytes = Base64Util.toBytes(pin)

        val sha = MessageDigest.getInstance("SHA-256", "SC")
        // 32-byte SHA-256 of the PIN bytes, used as an AES-256 key.
        val key = sha.digest(pinBytes)
        val sha2 = MessageDigest.getInstance("SHA-256", "SC")
        // IV is the first 16 bytes of SHA-256 applied twice to the PIN bytes, matching the AES
        // block size.
        val iv = MessageDigest.getInstance("SHA-256", "SC").digest(sha2.digest(pinBytes)).copyOf(16)

        val aes = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
        aes.init(Cipher.DECRYPT_MODE, javax.crypto.spec.SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        SecureSettings.saveCtrlMagic(aes.doFinal(cipherBytes))
        return true
    }
}
