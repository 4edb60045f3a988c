package app.errors

/** The failure an app store review request reports to its failure callback. */
typealias ReviewError = Throwable
