/*
 * Pairs data of generic type T with an optional nonce string, null when omitted.
 */
package ru.cyvezo.transport.api.models.profile

data class ProfileFieldValue<T>(
    val data: T,
    val nonce: String? = null
)
