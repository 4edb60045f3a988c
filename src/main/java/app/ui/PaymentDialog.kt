package app.ui

/** The ticket pay sheet (QR / NFC / BLE), as the home screen names it. */
typealias PaymentDialog = TicketPayFragment
