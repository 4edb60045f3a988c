/*
 * Line-rendered Layer whose constructor only accepts LinePaintProperties for painting its source.
 */
package ru.brisarex.geo.data.layers

class LineLayer(layerId: String, sourceId: String, paintProperties: LinePaintProperties) : Layer(
    RenderingType.Line,
    layerId,
    sourceId,
    paintProperties
)
