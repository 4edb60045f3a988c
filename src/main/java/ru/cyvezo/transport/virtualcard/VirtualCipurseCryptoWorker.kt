package ru.cyvezo.transport.virtualcard

/**
 * CIPURSE mutual authentication cryptograms of a virtual card, computed with the card's
 * PROCESSING key (AES) from the 10-byte card UID and a 22-byte random.
 */
interface VirtualCipurseCryptoWorker {
    /** Card cryptogram answering the terminal random tR. */
    fun calcCP(vid: String, vUID: ByteArray, tR: ByteArray): ByteArray

    /** Terminal cryptogram the card expects for its own random pR. */
    fun calcCT(vid: String, vUID: ByteArray, pR: ByteArray): ByteArray
}
