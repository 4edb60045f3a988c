package ru.brisarex.geo.mapssdk.map.event

/** The map turned; bearing in degrees. Open so that RotateStart and RotateEnd share it. */
open class Rotate(
    override val userInitiated: Boolean,
    val bearing: Double,
) : MapViewEvent()
