package app.card.sync

/** The company info repository as the info loaders name it. */
typealias InfoRepository = CompanyInfo

/** The company info repository as the document and contact loaders name it. */
typealias ContactsRepository = CompanyInfo
