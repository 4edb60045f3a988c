package app.ui

/** The follow-up steps of the NFC card screen's read/error animations. */
typealias ViewResetRunnable = PhoneAnimationRunner
