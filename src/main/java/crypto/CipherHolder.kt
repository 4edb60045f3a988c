package crypto

import java.security.KeyPairGenerator
import java.security.KeyStore
import javax.crypto.Cipher

/** The keystore, RSA cipher and key generator of the biometric PIN key, shared by the PIN screen helpers. */
object CipherHolder {
    @JvmField var keyStore: KeyStore? = null
    @JvmField var cipher: Cipher? = null
    @JvmField var keyPairGenerator: KeyPairGenerator? = null
}
