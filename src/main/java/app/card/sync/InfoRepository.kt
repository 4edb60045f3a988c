package app.card.sync

/** The company info repository as the info loaders name it. */
typealias InfoRepository = CompanyInfo
