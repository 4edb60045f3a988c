/*
 * Fill-rendered Layer whose constructor only accepts FillPaintProperties for painting its source.
 */
package ru.brisarex.geo.data.layers

class FillLayer(layerId: String, sourceId: String, paintProperties: FillPaintProperties) : Layer(
    RenderingType.Fill,
    layerId,
    sourceId,
    paintProperties
)
