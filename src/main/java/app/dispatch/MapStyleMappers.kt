package app.dispatch

import app.maps.LocationMode
import app.maps.MapStyleId
import ru.brisarex.geo.data.CompassLocationMode
import ru.brisarex.geo.data.MapStyle

/** Converts a stored style id to its maps engine style. */
internal fun MapStyleId.toMapStyle(): MapStyle = style.toMapStyle()

/**
 * Converts a stored location mode number (the LocationMode ordinal: 0 Navigation, 1 Free,
 * 2 Stable) to its maps engine mode; unknown numbers give the free arrow.
 */
internal fun Int.toCompassMode(): CompassLocationMode =
    (LocationMode.values().getOrNull(this) ?: LocationMode.Free).toCompassMode()
