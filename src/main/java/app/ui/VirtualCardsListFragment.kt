package app.ui

/** The virtual cards list screen, named by its list role in the click dispatchers. */
typealias VirtualCardsListFragment = VirtualCardsFragment
