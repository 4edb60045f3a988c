package tools

import android.os.Build
import app.analytics2.Logger2

/** Helpers of the card emulation services: their logger, emulator detection, APDU lengths. */
object FaqViewHolder {
    @JvmField val logger: Logger2 = Logger2

    /** True on an Android emulator (generic builds, goldfish/ranchu hardware, SDK products). */
    @JvmStatic
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
            Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") ||
            Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.contains("sdk_gphone") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))

    /** An APDU length byte as two hex digits, e.g. 12 -> "0C". */
    @JvmStatic
    fun lengthToHex(length: Int): String = String.format("%02X", length and 0xFF)
}
