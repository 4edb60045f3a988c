package ru.brisarex.geo.data

/** Magnetic field reading (TYPE_MAGNETIC_FIELD), in microtesla. */
class MagnetometerEvent(x: Float, y: Float, z: Float) : Vector3(x, y, z) {
    constructor(vector: Vector3) : this(vector.x, vector.y, vector.z)

    companion object {
        @JvmField
        val EMPTY = MagnetometerEvent(0f, 0f, 0f)
    }
}
