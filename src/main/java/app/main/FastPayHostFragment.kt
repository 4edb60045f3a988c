package app.main

/** The profile tab host, named so by the profile screens' helpers. */
typealias FastPayHostFragment = ProfileFragment
