/*
 * Keeps the zoom buttons' enabled state in step with the map and turns button presses into zoom
 * calls. initialize stores the map and view delegates and subscribes to map events, so it must run
 * before presses or events have any effect. Each ZoomEnd event then enables or disables plus and
 * minus against the 1 and 20 limits. Presses zoom in or out only while the map reports zoom/rotate
 * as enabled. release unsubscribes and drops the map delegate, after which presses do nothing.
 */
package ru.brisarex.geo.mapssdk.zoom

import ru.brisarex.geo.mapssdk.map.MapViewDelegate
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import ru.brisarex.geo.mapssdk.map.event.ZoomEnd

internal class ZoomViewController : ZoomController {

    private var mapViewDelegate: MapViewDelegate? = null

    private var zoomView: ZoomViewDelegate? = null

    private fun onMapEvent(event: MapViewEvent) {
        when (event) {
            is ZoomEnd -> {
                // At 20 or above only plus is disabled, and at 1 or below only minus is. The other
                // button is enabled at each limit, and both are enabled strictly between the limits.
                if (event.zoom >= MAX_ZOOM_LEVEL) {
                    zoomView?.disablePlus(true)
                    zoomView?.disableMinus(false)
                } else if (event.zoom <= MIN_ZOOM_LEVEL) {
                    zoomView?.disableMinus(true)
                    zoomView?.disablePlus(false)
                } else {
                    zoomView?.disablePlus(false)
                    zoomView?.disableMinus(false)
                }
            }
            else -> {}
        }
    }

    override fun initialize(view: ZoomViewDelegate, mapViewDelegate: MapViewDelegate) {
        this.mapViewDelegate = mapViewDelegate
        this.zoomView = view

        mapViewDelegate.subscribe(::onMapEvent)
    }

    override fun onMinusButton() {
        mapViewDelegate?.let {
            if (it.isZoomRotateEnabled) {
                mapViewDelegate?.zoomOut(DEFAULT_STEP, true)
            }
        }
    }

    override fun onPlusButton() {
        mapViewDelegate?.let {
            if (it.isZoomRotateEnabled) {
                mapViewDelegate?.zoomIn(DEFAULT_STEP, true)
            }
        }
    }

    override fun release() {
        mapViewDelegate?.unsubscribe(::onMapEvent)
        mapViewDelegate = null
    }

    private companion object {
        /**
         * Half a zoom level per press, passed to both zoomIn and zoomOut together with true.
         */
        const val DEFAULT_STEP = 0.5f
        const val MIN_ZOOM_LEVEL = 1f
        const val MAX_ZOOM_LEVEL = 20f
    }
}
