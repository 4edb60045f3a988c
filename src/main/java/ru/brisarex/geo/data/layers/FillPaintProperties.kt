/*
 * By default, fill color comes from each source object's hexcolor property.
 */
package ru.brisarex.geo.data.layers

data class FillPaintProperties(
    val fillColor: PaintColor = PaintColor.SourceColor(),
    val fillOpacity: PaintOpacity = PaintOpacity.SourceOpacity()
) : PaintProperties
