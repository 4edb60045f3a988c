package app.logging

import app.analytics2.ByteCodec
import java.security.MessageDigest

/** Digest helper of the card issue request; [operation] names the step in the failure message. */
object ErrorLogger {
    @JvmStatic
    fun hashToHex(algorithm: String, data: ByteArray, provider: String, operation: String): String {
        val digest = try {
            MessageDigest.getInstance(algorithm, provider)
        } catch (e: Exception) {
            throw IllegalStateException("$operation: $algorithm unavailable from $provider", e)
        }
        return ByteCodec.toHex(digest.digest(data))
    }
}
