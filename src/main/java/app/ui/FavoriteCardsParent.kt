package app.ui

/** The favorite-cards screen, as RequireActivityProvider names its fragment. */
typealias FavoriteCardsParent = FavoriteCardsFragment
