package app.analytics2

/** Preference and crypto helpers live in AppUtils. */
typealias BasePrefs = AppUtils
