/*
 * Line paint settings; color defaults to each source object's hexcolor property, while
 * lineGradient has no default and must always be passed, even as null.
 */
package ru.brisarex.geo.data.layers

import dash.DashArray

data class LinePaintProperties(
    val lineColor: PaintColor = PaintColor.SourceColor(),
    val lineWidth: Int = 4,
    val lineOpacity: PaintOpacity = PaintOpacity.SourceOpacity(),
    val lineDasharray: DashArray = DashArray(0f, 0f),
    val lineGradient: LineGradient?
) : PaintProperties
