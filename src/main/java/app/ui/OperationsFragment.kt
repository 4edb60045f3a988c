package app.ui

/** The operations history list (cards filter, number filter), named so by its callbacks. */
typealias OperationsFragment = CardsListFragment
