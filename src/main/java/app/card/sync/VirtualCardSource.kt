package app.card.sync

/** The virtual card operations of a card session (implemented by [VirtualCardRepository]). */
interface VirtualCardSource
