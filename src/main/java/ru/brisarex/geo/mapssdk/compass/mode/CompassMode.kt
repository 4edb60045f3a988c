package ru.brisarex.geo.mapssdk.compass.mode

/** LiveArrow: the arrow follows the device; LiveBackground: the map follows it; Paired: both follow the map. */
enum class CompassMode {
    LiveArrow,
    LiveBackground,
    Paired,
}
