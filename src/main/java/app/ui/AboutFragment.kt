package app.ui

/** The settings screen, which also shows the app version (its scroll view and version text). */
typealias AboutFragment = SettingsFragment
