package ru.cyvezo.transport.api.models.profile

/**
 * Names of the profile fields in the {field} path segment of the profile routes.
 */
object ProfileFields {
    const val NAME_FIRST = "first_name"
    const val NAME_LAST = "last_name"
    const val EMAIL_ADDRESS = "email"
    const val EMAIL_NEWS = "prf-email-news"
    const val EMAIL_NOTIFY = "prf-email-notification"
}
