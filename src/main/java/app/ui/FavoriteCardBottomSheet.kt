package app.ui

/** The favourite-card add/edit sheet. */
typealias FavoriteCardBottomSheet = CardDetailsDialogFragment
