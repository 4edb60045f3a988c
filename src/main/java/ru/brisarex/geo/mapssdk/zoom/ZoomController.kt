package ru.brisarex.geo.mapssdk.zoom

import ru.brisarex.geo.mapssdk.map.MapViewDelegate

/** Drives the zoom buttons. */
interface ZoomController {
    fun initialize(view: ZoomViewDelegate, mapViewDelegate: MapViewDelegate)
    fun onPlusButton()
    fun onMinusButton()
    fun release()
}
