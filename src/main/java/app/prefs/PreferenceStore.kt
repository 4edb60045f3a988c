package app.prefs

/** Shared-preferences reads, under the name the feedback screen uses. */
typealias PreferenceStore = app.log.ErrorLogger
