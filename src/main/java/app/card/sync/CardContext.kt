package app.card.sync

/** The card worker as the physical-card steps (options, states, keys, purchase) see it. */
typealias CardContext = workers.CardWorker
