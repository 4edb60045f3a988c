package ru.brisarex.geo.data

/** Gravity or accelerometer reading, in m/s^2. */
class GravityEvent(x: Float, y: Float, z: Float) : Vector3(x, y, z) {
    constructor(vector: Vector3) : this(vector.x, vector.y, vector.z)

    companion object {
        @JvmField
        val EMPTY = GravityEvent(0f, 0f, 0f)
    }
}
