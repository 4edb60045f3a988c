package app.card.sync

/** The virtual card repository as the field, colour and profile loads see it. */
typealias CardFieldSource = VirtualCardRepository
