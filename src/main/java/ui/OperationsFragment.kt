package ui

/** The operations history list, imported under this package by the main screen's steps. */
typealias OperationsFragment = app.ui.CardsListFragment
