package app.analytics2

/** By-name resource lookups (region-specific first) live in SecureSettings. */
typealias ResourceUtils = SecureSettings
