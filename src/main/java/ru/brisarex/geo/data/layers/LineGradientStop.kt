/*
 * One gradient stop: an offset paired with a color string, unvalidated.
 */
package ru.brisarex.geo.data.layers

data class LineGradientStop(val offset: Double, val color: String)
