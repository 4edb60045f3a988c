package app.ui

/** The sign-up host, named without an import by the screens of this package. */
typealias SignupFragment = app.main.HomeFragment
