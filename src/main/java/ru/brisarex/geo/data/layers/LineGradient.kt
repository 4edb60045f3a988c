/*
 * Line gradient as a list of stops, kept in given order.
 */
package ru.brisarex.geo.data.layers

data class LineGradient(val stops: List<LineGradientStop>)
