package app.ui

/** The posted animation/text steps of the NFC card screen ([CallFragment]). */
typealias PhoneAnimStepRunnable = CallStateUpdater
