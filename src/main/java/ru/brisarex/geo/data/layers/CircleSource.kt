package ru.brisarex.geo.data.layers

import ru.brisarex.geo.data.LatLon

/**
 * Source with predefined static circle
 * @param id source id
 * @param center center of circle
 * @param radius radius of circle
 * @param steps the number of steps in each circle
 */
data class CircleSource(
    override val id: String,
    val center: LatLon,
    val radius: Double,
    val steps: Int
) : MapDataSource()
