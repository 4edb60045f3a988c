package app.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.Base64Util
import java.security.MessageDigest
import ru.cyvezo.transport.App

/**
 * Small shared steps of the card lists, each checking its named argument: row inflation, the
 * hashed preference key part of a card id and a string preference read.
 */
object ErrorLogger {
    /** Inflates [layoutId] with the context of [parent]; [name] names the checked argument. */
    @JvmStatic
    fun inflateView(parent: ViewGroup?, name: String, layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View? {
        requireNotNull(parent) { "$name must not be null" }
        return LayoutInflater.from(parent.context).inflate(layoutId, root, attachToRoot)
    }

    /**
     * Digest of [data] with [algorithm] from [provider], in the encoding of Base64Util.encode;
     * [name] names the digest step in the failure message.
     */
    @JvmStatic
    fun hashToString(algorithm: String, data: ByteArray, provider: String, name: String): String {
        val digest = checkNotNull(MessageDigest.getInstance(algorithm, provider).digest(data)) { "$name must not be null" }
        return Base64Util.encode(digest)
    }

    /** A string preference of the preferences file [group] opened with [mode]. */
    @JvmStatic
    fun getStringPref(group: String, mode: Int, key: String, defaultValue: String?): String? =
        App.appContext().getSharedPreferences(group, mode).getString(key, defaultValue)
}
