/*
 * A bound service that hands out CardServiceStub once the region list has loaded, along with the
 * injected workers the card jobs use. restoreSecretKey decrypts the stored control value into
 * SecureSettings and marks keyReady. clearSecretKey drops the key unless the card screen is open,
 * and it always resets keyReady. Jobs such as CardNumberUpdater and CardStatusChecker call restore
 * first, do their work, and clear only when keyReady is true.
 */
package ru.cyvezo.transport

import android.content.Intent
import android.os.IBinder
import android.util.Log
import app.account.flow.CipherStream
import app.analytics2.AppState
import app.analytics2.Base64Util
import app.analytics2.SecureSettings
import app.card.sync.AuthGateway
import workers.CardWorker
import app.card.sync.MapRepository
import app.core.AppHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.runBlocking
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.internal.Ref

@AndroidEntryPoint
class CardService() : Hilt_CardService() {
    lateinit var virtualCipurseWorker: VirtualCipurseCardWorker
    lateinit var cardApi: CipherStream
    lateinit var cardWorker: CardWorker
    lateinit var authGateway: AuthGateway
    lateinit var mapRepository: MapRepository
    lateinit var regionsList: List<RegionItem>
    var keyReady = false
    val binder = CardServiceStub(this)


    override fun onBind(intent: Intent): IBinder? {
        val regionsLoaded = Ref.BooleanRef()
        // SecureSettings is initialized only while AppState.state is 0.
        if (AppState.state == 0) {
            SecureSettings.initialize()
        }
        // Blocks the calling thread until RegionsLoader finishes, so the decision below sees its
        // result.
        runBlocking {
            RegionsLoader(this@CardService, regionsLoaded).load()
        }
        // The binder is handed out only when regions were loaded and are not empty.
        return if (regionsLoaded.element && regionsList.isNotEmpty()) binder else null
    }

    companion object {
        /**
         * keyReady is reset even when the card screen keeps the key, and also when checking for
         * that screen throws.
         */
        fun clearSecretKey(service: CardService) {
            try {
                try {
                    if (!AppHelper.isCardActivityOpen()) {
                        AppState.secretKey = null
                    }
                } catch (e: Exception) {
                    Log.d(AppState.TAG, "Secret key encryption failed.", e)
                }
                service.keyReady = false
            } catch (e: Exception) {
            }
        }

        fun restoreSecretKey(service: CardService) {
            try {
                // Goes on only when the PIN is secure and the control value in SecureSettings is
                // empty; otherwise nothing changes and keyReady keeps its value.
                if (!SecureSettings.isPinSecure() || !SecureSettings.isCtrlMagicEmpty()) {
                    return
                }

                val prefs = AppHelper.getAppContext().getSharedPreferences("settings", 0)
                var ctrlMagicValue = prefs.getString("ctrl-magic", "")!!
                // The first 22 characters are the password and the rest is the ciphertext, both
                // Base64; for a 30-character value that gives 22 and 8. A value of 22 characters
                // or fewer either leaves the ciphertext empty or makes dropLast throw, and both
                // end in the catch with keyReady unchanged.
                val encryptedData = ctrlMagicValue.drop(22)
                val password = ctrlMagicValue.dropLast(ctrlMagicValue.length - 22)

                if (password.isEmpty() || encryptedData.isEmpty()) {
                    throw Exception()
                }

                val encryptedBytes = Base64Util.toBytes(encryptedData)
                val pinBytes = Base64Util.decode(password)

                val hash1 = MessageDigest.getInstance("SHA-256", "SC").apply {
                    update(pinBytes)
                }.digest()

                // hash2 is computed from the same bytes as hash1, so the two are equal.
                val pinBytes2 = Base64Util.decode(password)
                val hash2 = MessageDigest.getInstance("SHA-256", "SC").apply {
                    update(pinBytes2)
                }.digest()

                // The IV is the first 16 bytes of SHA-256 applied to the key hash, and the AES key
                // is the 32-byte hash itself.
                val ivArr = ByteArray(16).also {
                    System.arraycopy(
                        MessageDigest.getInstance("SHA-256", "SC").apply {
                            update(hash2)
                        }.digest(), 0, it, 0, 16
                    )
                }

                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
                cipher.init(
                    Cipher.DECRYPT_MODE,
                    SecretKeySpec(hash1, "AES"),
                    IvParameterSpec(ivArr)
                )

                val decryptedResult = cipher.doFinal(encryptedBytes)
                // keyReady becomes true only after decryption and saving have both succeeded.
                SecureSettings.saveCtrlMagic(decryptedResult)
                service.keyReady = true
            } catch (e: Exception) {
            }
        }

        /**
         * Returns the first region with a matching id, or null when there is none or when
         * regionsList has not been assigned yet, since that access throws and is caught.
         */
        fun findRegion(service: CardService, id: Int): RegionItem? {
            return try {
                val list = service.regionsList
                list.firstOrNull { it.id == id }
            } catch (e: Exception) {
                null
            }
        }
    }

    // The startup jobs name the injected workers as the registry does.
    val sessionWorker: AuthGateway get() = authGateway
    val mapsWorker: MapRepository get() = mapRepository
    val infoHelper: CipherStream get() = cardApi
    fun findRegionById(id: Int): RegionItem? = Companion.findRegion(this, id)
    fun restoreSecretKey() = Companion.restoreSecretKey(this)
    fun clearSecretKey() = Companion.clearSecretKey(this)
}
