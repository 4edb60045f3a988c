package app.main

/**
 * Forgets the sign-up steps before the app leaves the flow: the step flags are cleared and the
 * step screens are dropped, so a later flow starts from its first step.
 */
internal fun HomeFragment.clearState() {
    profileSelected = false
    mailSelected = false
    faqFragment = null
    mailFragment = null
    servicesFragment = null
    confirmFragment = null
    profileFragment = null
    secureFragment = null
}

/** Leaves the sign-up flow back to the splash, as the card screen does. */
internal fun HomeFragment.closeMainScreen() {
    (activity as ru.cyvezo.transport.activity.NewMainActivity).showSplash()
}
