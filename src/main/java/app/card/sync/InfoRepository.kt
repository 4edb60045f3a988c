package app.card.sync

/** The company info worker under the name the about-text load uses. */
typealias InfoRepository = CompanyInfo
