/*
 * Pairs a generic new value with an optional code string, null when omitted.
 */
package ru.cyvezo.transport.api.models.profile

data class ProfileFieldValueNewEmailItem<T>(
    val new: T,
    val code: String? = null
)
