package app.ui

/** The saved pay methods screen, named so by the profile tab and its callbacks. */
typealias PaymethodListFragment = PaymethodFragment
