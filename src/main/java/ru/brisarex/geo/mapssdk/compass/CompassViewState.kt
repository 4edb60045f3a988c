package ru.brisarex.geo.mapssdk.compass

/** Colour scheme of the compass view: Blue while the map follows the device heading. */
enum class CompassViewState {
    Black,
    Blue,
}
