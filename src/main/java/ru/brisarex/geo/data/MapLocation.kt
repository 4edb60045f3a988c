package ru.brisarex.geo.data

/**
 * A point on the map with the optional readings of a location fix. rotation is the device heading
 * used to turn the current-location marker; null leaves the marker unturned.
 */
data class MapLocation(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val speed: Float? = null,
    val bearing: Float? = null,
    val accuracy: Float? = null,
    val altitude: Double? = null,
    val rotation: Float? = null,
) {
    companion object {
        /** No location yet; the location bus starts with it. */
        @JvmField
        val EMPTY = MapLocation()
    }
}
