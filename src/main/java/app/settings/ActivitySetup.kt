package app.settings

import android.app.Activity
import app.analytics2.BasePrefs
import java.security.MessageDigest

/**
 * Sets up the payload key of the current session (BasePrefs.secondaryKey), which
 * SecureSettings.encryptWithSecondaryKey / decryptWithSecondaryKey use for the server payloads.
 *
 * Derivation (the backend mirrors it):
 *   secondaryKey = SHA-256( sessionSecret || UTF-8(sessionToken) )
 * where sessionSecret is the X25519 shared secret of the region login (BasePrefs.sessionKey,
 * computed from the server's key and the stored account key) and sessionToken the token that
 * login returned. The 32-byte digest is the AES-256 key; as for the other keys of
 * SecureSettings, the IV is the first 16 bytes of SHA-256(key). Without a session there is no key.
 */
object ActivitySetup {

    /** The payload key of the given session, or null without one. */
    @JvmStatic
    fun deriveSecondaryKey(sessionSecret: ByteArray?, sessionToken: String?): ByteArray? {
        if (sessionSecret == null || sessionToken == null) return null
        val digest = MessageDigest.getInstance("SHA-256", "SC")
        digest.update(sessionSecret)
        digest.update(sessionToken.toByteArray(Charsets.UTF_8))
        return digest.digest()
    }

    /** Derives the key of the current session when the screen comes back. */
    @JvmStatic
    fun setSecondaryKey(activity: Activity) {
        BasePrefs.secondaryKey = deriveSecondaryKey(BasePrefs.sessionKey, BasePrefs.sessionToken)
    }
}
