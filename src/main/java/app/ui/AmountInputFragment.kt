package app.ui

/** The amount entry screen, referred to by its role in dispatch classes. */
typealias AmountInputFragment = CardAmountFragment
