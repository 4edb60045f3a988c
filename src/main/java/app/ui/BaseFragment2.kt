package app.ui

/** The card number screen's injected base. */
typealias BaseFragment2 = HiltFragmentBase
