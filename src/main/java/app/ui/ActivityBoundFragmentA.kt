package app.ui

/** The feedback screen, under the name its observers and error jobs use. */
typealias ActivityBoundFragmentA = FeedbackFragment
