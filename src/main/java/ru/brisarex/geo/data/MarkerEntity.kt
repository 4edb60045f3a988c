package ru.brisarex.geo.data

/** A marker to put on the map. */
data class MarkerEntity(
    val id: String,
    val coordinates: MapLocation,
    val imageSrc: ImageSrcValue,
    val alignment: ImageAlignment = ImageAlignment.Center(),
)
