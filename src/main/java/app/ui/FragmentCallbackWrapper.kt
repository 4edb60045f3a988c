package app.ui

/** Observers of the e-mail sign-up screen; kind 6 shows the address error. */
typealias FragmentCallbackWrapper = SignupObserver2
