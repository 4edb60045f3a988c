package ru.brisarex.geo.mapssdk.map.event

/** The zoom changed; scale is metres per pixel at the centre. Open for ZoomStart and ZoomEnd. */
open class Zoom(
    override val userInitiated: Boolean,
    val zoom: Double,
    val scale: Double,
) : MapViewEvent()
