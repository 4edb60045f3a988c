/*
 * Fetches an encrypted card key from the repository, decrypts it with an AES key and IV that are
 * both derived from the timestamp, and uses the result as an HMAC-SHA256 key over the card number.
 * The decrypted bytes are split into even- and odd-indexed halves and combined by ByteCodec.xor to
 * form that key. It returns the uid paired with the lowercase hex MAC plus the number's last four
 * characters, or null when the status is nonzero or any step throws.
 */
package app.card.sync

import java.security.MessageDigest
import java.util.ArrayList

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import app.account.flow.CardHandle
import app.account.flow.CardRepository
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.card.CardKeysResponseData

suspend fun cardKeyDecrypt(
    cardContext: CardContext,
    timestamp:ByteArray,
    uid:Int,
    cardNumber:String
):Pair<Int, String>? {
    val cardHandle:CardHandle = cardContext.cardHelper
    val resp = (cardHandle as CardRepository).getCardKeys(3, timestamp, uid)
        if (
           resp.status==0
        ) {
            try {
            val cardKeyEnc =
                ((resp as ApiResponse<*>).data as CardKeysResponseData).cardKey.key
            //decrypt card key
            val sha = MessageDigest.getInstance("SHA-256", "SC")
            sha.update(timestamp)
            // The AES key is the SHA-256 of the timestamp, so it is 32 bytes and selects AES-256.
            val sha256 = sha.digest()
            var ivHash = ByteArray(16)
            val shaIV = MessageDigest.getInstance("SHA-256", "SC")
            shaIV.update(sha256)
            var shaDigest: ByteArray = shaIV.digest()
            // The IV is the first 16 bytes of SHA-256 applied again to that key, which matches the
            // AES block size.
            System.arraycopy(shaDigest, 0, ivHash, 0, 16)
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
            val sks = SecretKeySpec(sha256, "AES")
            cipher.init(Cipher.DECRYPT_MODE, sks, IvParameterSpec(ivHash))
            // A wrong key or bad padding throws here, and the catch below turns that into null.
            val cardDecrypted = cipher.doFinal(cardKeyEnc)
            val Bx = ArrayList<Byte>()
            val By = ArrayList<Byte>()
            // Splits by index parity: for decrypted bytes [a,b,c,d], Bx gets [a,c] and By gets
            // [b,d]. With an odd length, Bx holds one byte more.
            for (i in cardDecrypted.indices) {
                if (i % 2 == 0) {
                    Bx.add(cardDecrypted[i])
                } else By.add(cardDecrypted[i])
            }
            val key = ByteCodec.xor(By.toByteArray(), Bx.toByteArray())
            //generate HMAC
            val hmacInput = cardNumber
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(Base64Util.fromHex(ByteCodec.toHex(key)), "HmacSHA256"))
            val hmacOutput: ByteArray =
                mac.doFinal(hmacInput.toByteArray())
            // For the card number "1234567890", this gives the 64 hex characters of the MAC
            // followed by "7890".
            val hCV = ByteCodec.toHex(hmacOutput).lowercase() + cardNumber.takeLast(4)
            return Pair(uid, hCV)
            } catch (e: Exception) {
                // any failure while decoding the key yields null
            }

    }
        // This is reached both for a nonzero status and after a caught exception.
        return null
}
