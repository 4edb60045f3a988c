/*
 * Pairs a status code with a string list that defaults to null.
 */
package ru.cyvezo.transport.api.models.trip

data class TripsListResponse(
    val status: Int,
    val list: List<String>? = null,
)
