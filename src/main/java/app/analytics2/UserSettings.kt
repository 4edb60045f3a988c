package app.analytics2

/** The signed-in user's in-memory settings are kept in AppState. */
typealias UserSettings = AppState
