package ru.cyvezo.transport.activity

/** The profile tab host, imported by its screens under this package. */
typealias ProfileFragment = app.main.ProfileFragment
