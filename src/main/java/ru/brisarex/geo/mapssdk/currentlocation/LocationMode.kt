package ru.brisarex.geo.mapssdk.currentlocation

/** State of the my-location button: following (Active), centred once (NotActive), or moved away (Free). */
internal enum class LocationMode {
    Active,
    NotActive,
    Free,
}
