package app.card.sync

/** The Mifare Classic card session as the sector check steps name it. */
typealias CardManager = MifareCardRepository
