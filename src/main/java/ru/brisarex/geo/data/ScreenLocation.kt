/*
 * Immutable pair of x and y screen coordinates, compared by value.
 */
package ru.brisarex.geo.data

data class ScreenLocation(val x: Double, val y: Double)
