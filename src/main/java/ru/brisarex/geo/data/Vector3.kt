package ru.brisarex.geo.data

/**
 * A three-axis sensor reading. Equality is by identity, so EMPTY works as a "no reading" marker.
 */
open class Vector3(val x: Float, val y: Float, val z: Float) {
    override fun toString(): String = "${javaClass.simpleName}($x, $y, $z)"

    companion object {
        @JvmField
        val EMPTY = Vector3(0f, 0f, 0f)
    }
}
