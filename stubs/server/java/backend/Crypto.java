// Backend stand-in (test-only): the server side of the app's crypto. It mirrors
// app.analytics2.KeyExchange, AppUtils.sign, SecureSettings.*WithSecondaryKey and
// app.settings.ActivitySetup.deriveSecondaryKey with the JDK's own providers.
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    public static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {}

    public static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) d.update(p);
            return d.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Upper-case hex, as ByteCodec.toHex. */
    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    /** AppUtils.sign: SHA-256 over the UTF-8 text, then the session secret; upper-case hex. */
    public static String sign(String text, byte[] sessionSecret) {
        return hex(sessionSecret == null ? sha256(utf8(text)) : sha256(utf8(text), sessionSecret));
    }

    /** ActivitySetup.deriveSecondaryKey: SHA-256(sessionSecret || UTF-8 token). */
    public static byte[] secondaryKey(byte[] sessionSecret, String token) {
        return sha256(sessionSecret, utf8(token));
    }

    /** AES/CBC/PKCS7 (PKCS5 in the JDK: the same padding for 16-byte blocks), IV = SHA-256(key)[0..16). */
    public static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            byte[] iv = Arrays.copyOf(sha256(key), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("cipher failure", e);
        }
    }

    public static String encryptToBase64(byte[] key, String plain) {
        return b64(aes(Cipher.ENCRYPT_MODE, key, utf8(plain)));
    }

    public static byte[] decryptBase64(byte[] key, String base64) {
        return aes(Cipher.DECRYPT_MODE, key, unb64(base64));
    }

    public static String decryptBase64ToString(byte[] key, String base64) {
        return new String(decryptBase64(key, base64), StandardCharsets.UTF_8);
    }

    public static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /** Standard or URL-safe alphabet, with or without padding or line breaks (as Base64Util.decode). */
    public static byte[] unb64(String s) {
        String n = s.trim().replace('-', '+').replace('_', '/').replaceAll("\\s", "");
        while (n.length() % 4 != 0) n += "=";
        return Base64.getDecoder().decode(n);
    }

    // ------------------------------------------------------------------ X25519

    /** A fresh ephemeral key pair (the JDK's X25519 = libsodium's crypto_box curve). */
    public static KeyPair newKeyPair() {
        try {
            return KeyPairGenerator.getInstance("X25519").generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Raw 32-byte public key: the u-coordinate, little-endian, as libsodium writes it. */
    public static byte[] rawPublic(PublicKey key) {
        BigInteger u = ((XECPublicKey) key).getU();
        byte[] be = u.toByteArray();
        byte[] le = new byte[32];
        for (int i = 0; i < 32 && i < be.length; i++) le[i] = be[be.length - 1 - i];
        return le;
    }

    /** A public key from its raw little-endian bytes (the top bit is masked, RFC 7748). */
    public static PublicKey publicFromRaw(byte[] raw) {
        if (raw.length != 32) throw new IllegalArgumentException("a curve25519 key has 32 bytes");
        try {
            byte[] be = new byte[32];
            for (int i = 0; i < 32; i++) be[i] = raw[31 - i];
            be[0] &= 0x7f;
            return KeyFactory.getInstance("X25519")
                .generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, be)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** KeyExchange.computeSharedSecret: SHA-256 of the raw scalar multiplication. */
    public static byte[] sharedSecret(KeyPair own, byte[] peerRawPublic) {
        try {
            KeyAgreement ka = KeyAgreement.getInstance("X25519");
            ka.init(own.getPrivate());
            ka.doPhase(publicFromRaw(peerRawPublic), true);
            return sha256(ka.generateSecret());
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ------------------------------------------------------------------ virtual cards

    /** The even-indexed bytes, then the odd-indexed ones (VirtualCipurseCardWorkerImpl.issueAuthProcessing). */
    public static byte[] evenThenOdd(byte[] b) {
        return interleave(b, 0);
    }

    /** The odd-indexed bytes, then the even-indexed ones (keyContainerProcessing): the card's PROCESSING key. */
    public static byte[] processingKey(byte[] container) {
        return interleave(container, 1);
    }

    /** The bytes at first, first + 2, ..., then the others in the same order. */
    private static byte[] interleave(byte[] b, int first) {
        byte[] out = new byte[b.length];
        int n = 0;
        for (int i = first; i < b.length; i += 2) out[n++] = b[i];
        for (int i = 1 - first; i < b.length; i += 2) out[n++] = b[i];
        return out;
    }

    /** AES key the issue data travels under: SHA-256 of the issue nonce's bytes, even then odd (IV as aes()). */
    public static byte[] issueAuthKey(String nonceHex) {
        return sha256(evenThenOdd(unhex(nonceHex)));
    }

    /** AES key the status data travels under afterwards: SHA-256 of the card's PROCESSING key. */
    public static byte[] communicateKey(byte[] container) {
        return sha256(processingKey(container));
    }

    public static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    public static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** Random lower-case hex that is never all digits (tokens must not look like map numbers). */
    public static String randomToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return "s" + hex(b).toLowerCase();
    }
}
