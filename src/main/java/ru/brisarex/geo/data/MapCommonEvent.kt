package ru.brisarex.geo.data

/** A user-facing map event; fields that do not apply to the type are null. */
data class MapCommonEvent(
    val userInitiated: Boolean,
    val type: MapEventType,
    val zoom: Double? = null,
    val bearing: Double? = null,
    val position: LatLon? = null,
    val bounds: MapBounds? = null,
    val markerId: String? = null,
    val screen: ScreenLocation? = null,
    val scale: Double? = null,
)
