package app.ui

/** Card-number formatting watcher shared by the card-number screens. */
typealias WatcherCard2 = CardNumberTextWatcher2
