package app.card.sync

/** The pay methods worker of the registry under the name the pay method requests use. */
typealias PaymethodsWorker = PaymethodsLoader
