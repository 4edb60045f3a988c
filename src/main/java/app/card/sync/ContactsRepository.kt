package app.card.sync

/** The company info worker under the name the offer, documents and contacts loads use. */
typealias ContactsRepository = CompanyInfo
