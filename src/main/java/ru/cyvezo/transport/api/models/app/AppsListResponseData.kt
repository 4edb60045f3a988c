/*
 * Wraps a list of AppItem values; data class equality compares the lists element by element.
 */
package ru.cyvezo.transport.api.models.app

data class AppsListResponseData(
    val apps: List<AppItem>
)
