/*
 * Wraps libsodium for X25519 key agreement: generateKeyPair makes a crypto_box key pair, and
 * computeSharedSecret combines a secret key with the peer's public key and hashes the result with
 * SHA-256.
 */
package app.analytics2

import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.exceptions.SodiumException
import com.goterl.lazysodium.utils.Key
import java.security.MessageDigest

class KeyExchange(private val sodium: LazySodiumAndroid) {
    fun getSodium(): LazySodiumAndroid = sodium

    @Throws(SodiumException::class)
    fun generateKeyPair(): Pair<ByteArray, ByteArray> {
        val keyPair = sodium.cryptoBoxKeypair()
        return Pair(
            keyPair.getPublicKey().asBytes,
            keyPair.getSecretKey().asBytes
        )
    }

    fun computeSharedSecret(clientPublicKey: ByteArray, serverPrivateKey: ByteArray): ByteArray {
        val secretKey = Key.fromBytes(serverPrivateKey)
        val publicKey = Key.fromBytes(clientPublicKey)
        val sharedKey = sodium.cryptoScalarMult(secretKey, publicKey)
        // The "SC" provider must be registered, or getInstance throws NoSuchProviderException; the
        // digest is 32 bytes.
        val sha256 = MessageDigest.getInstance("SHA-256", "SC")
        sha256.update(sharedKey.asBytes)
        return sha256.digest()
    }
}
