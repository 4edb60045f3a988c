/*
 * Pairs an integer status with a list kept as a string, null unless given.
 */
package ru.cyvezo.transport.api.models.app

data class AppsListResponse(
    val status: Int,
    val list: String? = null
)
