package ru.brisarex.geo.data

/**
 * Camera target for flyTo. Null values keep what the map has now (zoom) or leave it to the map
 * page (bearing, paddings in px).
 */
data class MapCameraOptions(
    val bearing: Float? = null,
    val zoom: Float? = null,
    val curve: CameraCurve = CameraCurve.Standard(),
    val paddingTop: Int? = null,
    val paddingStart: Int? = null,
    val paddingEnd: Int? = null,
    val paddingBottom: Int? = null,
)
