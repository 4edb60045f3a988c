package app.ui

/** The attach-card screen that reads a physical card over NFC. */
typealias NfcCardFragment2 = CardReadFragment
