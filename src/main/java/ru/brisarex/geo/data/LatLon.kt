/*
 * Coordinate pair in which latitude and longitude may each be null.
 */
package ru.brisarex.geo.data

data class LatLon(val latitude: Double? = null, val longitude: Double? = null) { }
