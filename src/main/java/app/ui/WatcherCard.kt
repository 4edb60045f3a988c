package app.ui

/** Card-number text watcher of the favourite-card sheet. */
typealias WatcherCard = CardNumberTextWatcher
