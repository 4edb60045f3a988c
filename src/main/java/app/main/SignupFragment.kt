package app.main

/** The sign-up host (e-mail, code, profile, region, PIN steps); its steps call HomeFragment by this name. */
typealias SignupFragment = HomeFragment
