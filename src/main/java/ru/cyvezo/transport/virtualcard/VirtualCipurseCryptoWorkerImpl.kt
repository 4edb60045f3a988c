/*
 * Computes cryptograms for a virtual card by mixing a 10-byte UID with a 22-byte random into one
 * 32-byte block and encrypting that block with an AES key held in the Android Keystore. calcCP and
 * calcCT differ only in the mix they use; both end in dataEnc. dataEnc picks the key by an alias
 * derived from a SHA-256 digest of the Base64-decoded vid, so each vid has its own key.
 */
package ru.cyvezo.transport.virtualcard

import common.base64to
import common.byteArray2Hex
import common.hexStringToByteArray
import java.security.KeyStore
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class VirtualCipurseCryptoWorkerImpl : VirtualCipurseCryptoWorker {

    /**
     * The alias is the hex SHA-256 of the decoded vid plus a fixed suffix; when no key exists
     * under it, getKey gives null and the cast to SecretKey throws.
     */
    private fun dataEnc(vid: String, data: ByteArray): ByteArray {
        val mpk = MessageDigest.getInstance("SHA-256", "SC")
        vid.base64to().also {
            mpk.update(it)
        }
        val alias = mpk.digest().byteArray2Hex() + "-PROCESSING"

        KeyStore.getInstance("AndroidKeyStore").also {
            it.load(null)
            // NoPadding needs input in whole 16-byte blocks; the 32-byte mix output fills exactly
            // two.
            val cipher = Cipher.getInstance("AES/CBC/NoPadding")
            val key = it.getKey(alias, null) as SecretKey
            cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec("00000000000000000000000000000000".hexStringToByteArray()))
            return cipher.doFinal(data)
        }
    }

    private companion object {
        /**
         * Takes random bytes in pairs from the front and uid bytes from the back: r0,r1,u9, then
         * r2,r3,u8, and so on up to r18,r19,u0 at index 29, then r20,r21 fill indices 30 and 31.
         * Any other sizes throw.
         */
        private fun pMix(uid: ByteArray, random: ByteArray): ByteArray {
            if (uid.size == 10 && random.size == 22) {
                val data = ByteArray(32)
                var uidIndex = uid.size - 1
                var randomIndex = 0
                var dataIndex = 0

                while (uidIndex >= 0) {
                    data[dataIndex] = random[randomIndex++]
                    data[dataIndex + 1] = random[randomIndex++]
                    data[dataIndex + 2] = uid[uidIndex--]
                    dataIndex += 3
                }

                data[dataIndex] = random[randomIndex++]
                data[dataIndex + 1] = random[randomIndex]
                return data
            } else {
                throw Exception()
            }
        }

        /**
         * Mirror of pMix, with random read from its end and uid from its start: r21,r20,u0, then
         * r19,r18,u1, up to r3,r2,u9, then r1,r0 at indices 30 and 31.
         */
        private fun tMix(uid: ByteArray, random: ByteArray): ByteArray {
            if (uid.size == 10 && random.size == 22) {
                val data = ByteArray(32)
                var uidIndex = 0
                var randomIndex = random.size - 1
                var dataIndex = 0

                while (uidIndex < uid.size) {
                    data[dataIndex] = random[randomIndex--]
                    data[dataIndex + 1] = random[randomIndex--]
                    data[dataIndex + 2] = uid[uidIndex++]
                    dataIndex += 3
                }

                data[dataIndex] = random[randomIndex--]
                data[dataIndex + 1] = random[randomIndex]
                return data
            } else {
                throw Exception()
            }
        }
    }

    override fun calcCP(vid: String, vUID: ByteArray, tR: ByteArray): ByteArray {
        return dataEnc(vid, pMix(vUID, tR))
    }

    override fun calcCT(vid: String, vUID: ByteArray, pR: ByteArray): ByteArray {
        return dataEnc(vid, tMix(vUID, pR))
    }
}
