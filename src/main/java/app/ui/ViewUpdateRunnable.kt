package app.ui

/** The runnable that refreshes the card number error or collapses the warning panel. */
typealias ViewUpdateRunnable = UiUpdateRunnable
