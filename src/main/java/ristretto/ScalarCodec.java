/*
 * Converts between BigInteger values and fixed-width little-endian byte arrays of 32 or 64 bytes.
 * fromLittleEndian reverses the bytes into the big-endian order that BigInteger reads, and
 * toFixedBytes reverses them back, zero-padding the result.
 */
package ristretto;

import com.goterl.lazysodium.interfaces.Ristretto255;

import fragment.FragmentUtils;

import java.math.BigInteger;

public abstract class ScalarCodec {

    static {
        int scalarBytes = Ristretto255.RISTRETTO255_BYTES;
    }

    public static BigInteger fromLittleEndian(byte[] bytes) {
        byte[] revVal = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            revVal[revVal.length - i - 1] = bytes[i];
        }
        // BigInteger reads the reversed bytes as signed, so a last input byte of 0x80 or more
        // gives a negative value, while {0x01, 0x00} gives 1. An empty array makes BigInteger
        // throw NumberFormatException.
        return new BigInteger(revVal);
    }

    public static byte[] newScalarBytes() {
        return new byte[32];
    }

    public static byte[] newElementBytes() {
        return new byte[32];
    }

    public static byte[] toScalarBytes(BigInteger s) {
        return toFixedBytes(s, true);
    }

    // Writes the value little-endian into 32 bytes (scalar) or 64 bytes.
    public static byte[] toFixedBytes(BigInteger value, boolean isScalar) {
        byte[] bytes = value.toByteArray();
        int size = (isScalar ? 32 : 64);

        // toByteArray may add a leading zero sign byte, so 2^255 needs 33 bytes and fails the
        // 32-byte check.
        if (bytes.length > size) {
            throw new IllegalArgumentException(FragmentUtils.joinIntWithStrings(size, "The scalar value is too big to be represented in ", " bytes"));
        }

        byte[] result = new byte[size];
        // The least significant byte goes to index 0; for example, 256 becomes {0x00, 0x01, 0,
        // ...}, with the remaining bytes left zero.
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[bytes.length - i - 1];
        }
        return result;
    }
}
