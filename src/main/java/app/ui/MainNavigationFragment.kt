package app.ui

/** The home tab screen (card scroller, pay sheet, ticket frame). */
typealias MainNavigationFragment = HomeFragment
