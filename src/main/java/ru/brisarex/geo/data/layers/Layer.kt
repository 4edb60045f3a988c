package ru.brisarex.geo.data.layers

/** A rendering layer drawn from the source sourceId. */
abstract class Layer(
    val type: RenderingType,
    val layerId: String,
    val sourceId: String,
    val paintProperties: PaintProperties,
)
