/*
 * Wraps a required, non-null list of TripItem records.
 */
package ru.cyvezo.transport.api.models.trip

data class TripsListResponseData(
    val trips: List<TripItem>,
)
