package common

/**
 * What the scanner screen scans, set by the screen that opens it: 0 a card number, 1 a ticket
 * payment URL.
 */
object ScannerState {
    const val MODE_CARD_NUMBER = 0
    const val MODE_TICKET_PAY = 1

    @JvmStatic
    var mode: Int = MODE_CARD_NUMBER
}
