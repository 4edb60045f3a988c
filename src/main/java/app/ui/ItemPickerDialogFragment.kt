package app.ui

/** The card picker of the feedback form (a card list bottom sheet). */
typealias ItemPickerDialogFragment = CardListFragment
