package ru.cyvezo.transport.virtualcard

/** Command headers (ISO 7816-4, CIPURSE) that the virtual card answers, and its file ids. */
object VirtualCipurseAPDUConst {
    /** AID of the CIPURSE application: OSPT RID A000000507, PIX 0100. */
    @JvmField val CARD_AID = byteArrayOf(0xA0.toByte(), 0x00, 0x00, 0x05, 0x07, 0x01, 0x00)

    /** SELECT of the master file 3F00 by its FID. */
    @JvmField val SELECT_MF = byteArrayOf(0x00, 0xA4.toByte(), 0x00, 0x00, 0x02, 0x3F, 0x00)
    /** SELECT by application name (AID); Lc and the AID follow. */
    @JvmField val SELECT_SERVICE_PREFIX = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00)
    /** SELECT of an elementary file by FID; the two FID bytes follow. */
    @JvmField val SELECT_FILE_PREFIX = byteArrayOf(0x00, 0xA4.toByte(), 0x00, 0x00, 0x02)

    /** READ RECORD under secure messaging class and plain class. */
    @JvmField val READ_LF_PREFIX = byteArrayOf(0x04, 0xB2.toByte())
    @JvmField val READ_LF_PREFIX_00 = byteArrayOf(0x00, 0xB2.toByte())
    /** READ BINARY (offset in P1-P2). */
    @JvmField val READ_BINARY_PREFIX = byteArrayOf(0x00, 0xB0.toByte())
    @JvmField val READ_BINARY_PREFIX_04 = byteArrayOf(0x04, 0xB0.toByte())

    /** GET CHALLENGE: the card answers its 22-byte random. */
    @JvmField val GET_CHALLENGE_PREFIX = byteArrayOf(0x00, 0x84.toByte(), 0x00, 0x00)
    /** MUTUAL AUTHENTICATE: terminal random (22) and terminal cryptogram (32). */
    @JvmField val MUTUAL_AUTH_PREFIX = byteArrayOf(0x00, 0x82.toByte(), 0x00)

    const val RANDOM_SIZE = 22
    const val CRYPTOGRAM_SIZE = 32
    const val UID_SIZE = 10

    @JvmField val FILE_IMAGE_FID = byteArrayOf(0x5F, 0x01)
    @JvmField val FILE_IDF_FID = byteArrayOf(0x5F, 0x02)
    @JvmField val FILE_VRF_FID = byteArrayOf(0x5F, 0x03)

    /** MF data tags: the card UID (10 bytes) sits under 4A. */
    const val TAG_UID = 0x4A
}
