package app.card.sync

/** A feedback subject as the server lists it: its title. */
typealias Subject = String
