package ru.brisarex.geo.mapssdk.map

import ru.brisarex.geo.data.MapCommonEvent
import ru.brisarex.geo.data.MapError
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent

/** An event of the map view. */
typealias Event = MapViewEvent

/** A user-facing map event. */
typealias MapCommonEvents = MapCommonEvent

/** An error reported by the SDK. */
typealias SDKError = MapError

/** A zoom level of the map. */
typealias ZoomState = Double
