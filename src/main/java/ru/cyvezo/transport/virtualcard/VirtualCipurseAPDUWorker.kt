package ru.cyvezo.transport.virtualcard

/** Answers the terminal's command APDUs for the selected virtual card (response data + status word). */
interface VirtualCipurseAPDUWorker {
    fun processAPDU(apdu: ByteArray): ByteArray
}
