package ru.cyvezo.transport.virtualcard

/**
 * The part of a virtual card kept unencrypted (as JSON in the card group preferences): number,
 * name and colour, expiry date and profile type.
 */
data class VirtualCardOpenData(
    val number: String? = null,
    val visualInfo: VirtualCardVisualInfo? = null,
    val expDate: String? = null,
    val type: Int = 0
)
