package app.card.sync

/** The card worker as the card-key generation sees it. */
typealias CardService = workers.CardWorker
