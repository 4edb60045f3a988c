package app.ui

import app.analytics2.AmountFormat

/** A card balance in roubles, as the NFC card screen shows it. */
data class Cash(val amount: Double) {
    /** The amount in the app's amount format with the rouble sign, as CardAmountFormatter writes it. */
    fun toFormatMask(): String = AmountFormat.numberFormat.format(amount) + " \u20BD"
}
