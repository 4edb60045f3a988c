package ru.brisarex.geo.data.layers

import java.util.Arrays

/**
 * Source with geojson data
 * @param id source id
 * @param geojsonData A GeoJSON document as byte array.
 * @param lineMetrics Whether to calculate line distance metrics
 */
data class GeojsonSource(
    override val id: String,
    val geojsonData: ByteArray,
    val lineMetrics: Boolean
) : MapDataSource() {

    // lineMetrics is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GeojsonSource

        if (id != other.id) return false
        // Compares contents, since a ByteArray's own equals compares only references.
        if (!Arrays.equals(geojsonData, other.geojsonData)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Hashes only the fields equals compares, so lineMetrics stays out.
        result = 31 * result + Arrays.hashCode(geojsonData)
        return result
    }
}
