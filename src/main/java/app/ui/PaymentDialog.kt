package app.ui

/** The ticket pay sheet (BLE/NFC ticket scan and payment). */
typealias PaymentDialog = TicketPayFragment
