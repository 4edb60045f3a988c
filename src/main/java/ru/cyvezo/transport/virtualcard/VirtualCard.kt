package ru.cyvezo.transport.virtualcard

/**
 * A virtual CIPURSE card: MF (3F00) data, the image records (5F01), the IDF (5F02) and the value
 * record file (5F03), with the card's token and profile type. Stored encrypted as JSON by the card
 * worker; number and visual info are kept apart in VirtualCardOpenData.
 */
data class VirtualCard(
    val vid: String,
    val number: String? = null,
    val visualInfo: VirtualCardVisualInfo? = null,
    val expDate: String? = null,
    val file3F00: BinaryFile,
    val file5F01: LinearRecordFile? = null,
    val file5F02: BinaryFile? = null,
    val file5F03: ValueRecordFile? = null,
    val token: String? = null,
    val type: Int = 0
)
