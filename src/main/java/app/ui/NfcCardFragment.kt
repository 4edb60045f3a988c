package app.ui

/** The NFC card screen hosted by the transport-card fragment (built with the read tag). */
typealias NfcCardFragment = CallFragment
