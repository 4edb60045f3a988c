package app.analytics2

/** The NFC/Mifare reader helper under the name most callers use. */
typealias MifareHelper = Initializer
