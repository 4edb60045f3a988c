package app.ui

/** The card balance screen (sector pages of a read card). */
typealias FastPayFragment2 = CardBalanceFragment
