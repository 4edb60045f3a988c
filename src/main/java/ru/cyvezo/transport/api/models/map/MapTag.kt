package ru.cyvezo.transport.api.models.map

/**
 * A service point on a map. status is true for an open point; features lists feature ids.
 */
data class MapTag(
    val name: String,
    val address: String,
    val description: String?,
    val lat: Double,
    val lng: Double,
    val status: Boolean,
    val features: List<Int>
)
