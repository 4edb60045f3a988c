package ru.cyvezo.transport

/**
 * Profile byte (tag 4B) of a virtual card's MF: without a photo, with one photo block, with more.
 * The first is the default for a card whose image is not known yet.
 */
val mfProfileCodes: List<Int> = listOf(0x04, 0x05, 0x06)
