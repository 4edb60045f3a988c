/*
 * A map data source that carries polyline data as a string and a line-metrics flag.
 */
package ru.brisarex.geo.data.layers

data class PolylineSource(
    override val id: String,
    val polylineData: String,
    val lineMetrics: Boolean
) : MapDataSource()
