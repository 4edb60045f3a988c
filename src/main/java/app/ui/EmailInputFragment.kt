package app.ui

/** The feedback form, whose e-mail input the e-mail error helper marks. */
typealias EmailInputFragment = FeedbackFragment
