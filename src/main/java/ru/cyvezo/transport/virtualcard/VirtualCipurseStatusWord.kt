package ru.cyvezo.transport.virtualcard

/** ISO 7816-4 status words of the virtual card's answers. */
object VirtualCipurseStatusWord {
    @JvmField val SUCCESS = byteArrayOf(0x90.toByte(), 0x00)
    /** File or application not found: the card is not available. */
    @JvmField val ERROR = byteArrayOf(0x6A, 0x82.toByte())
    /** Security status not satisfied. */
    @JvmField val SECURE_ERROR = byteArrayOf(0x69, 0x82.toByte())
    @JvmField val RECORD_NOT_FOUND = byteArrayOf(0x6A, 0x83.toByte())
    @JvmField val WRONG_LENGTH = byteArrayOf(0x67, 0x00)
    /** Authentication failed (wrong terminal cryptogram). */
    @JvmField val AUTH_ERROR = byteArrayOf(0x63, 0x00)
    @JvmField val WRONG_OFFSET = byteArrayOf(0x6B, 0x00)
}
