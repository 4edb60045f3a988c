package app.card.sync

/** The FAQ repository as the sync job sees it (its DAO and server API). */
typealias FaqServices = FaqRepository
