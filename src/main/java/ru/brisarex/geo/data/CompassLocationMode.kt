package ru.brisarex.geo.data

/**
 * How the compass and the my-location button start: FreeArrow turns only the compass arrow,
 * StableArrow turns the map with the device, Paired keeps compass and map together.
 */
enum class CompassLocationMode {
    FreeArrow,
    StableArrow,
    Paired,
}
