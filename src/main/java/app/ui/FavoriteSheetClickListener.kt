package app.ui

/** Click actions of the favourite-card sheet (save, remove, colour options). */
typealias FavoriteSheetClickListener = ButtonClickListener2
