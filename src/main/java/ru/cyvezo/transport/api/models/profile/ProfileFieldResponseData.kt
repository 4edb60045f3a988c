/*
 * Wraps a generic ProfileFieldValue in one required value property.
 */
package ru.cyvezo.transport.api.models.profile

data class ProfileFieldResponseData<T>(
    val value: ProfileFieldValue<T>
)
