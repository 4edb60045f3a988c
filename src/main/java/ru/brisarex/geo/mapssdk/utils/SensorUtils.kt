/*
 * Computes the device heading in degrees from one gravity reading and one magnetometer reading, or
 * returns NaN when no rotation matrix can be built.
 */
package ru.brisarex.geo.mapssdk.utils

import android.hardware.SensorManager
import ru.brisarex.geo.data.GravityEvent
import ru.brisarex.geo.data.MagnetometerEvent

internal const val INVALID_ROTATION = Float.NaN

internal fun getDeviceRotationFromSensors(
    magnetometerEvent: MagnetometerEvent,
    gravityEvent: GravityEvent
): Float {
    val rotationMatrix = FloatArray(9)
    val isRotationAvailable = SensorManager.getRotationMatrix(
        rotationMatrix, FloatArray(9),
        floatArrayOf(gravityEvent.x, gravityEvent.y, gravityEvent.z),
        floatArrayOf(magnetometerEvent.x, magnetometerEvent.y, magnetometerEvent.z)
    )

    return if (isRotationAvailable) {
        val orientation = FloatArray(3)
        SensorManager.getOrientation(rotationMatrix, orientation)
        @Suppress("MagicNumber")
        val rotation = ((Math.toDegrees(orientation[0].toDouble()) + 360) % 360).toFloat()
        rotation
    } else {
        // Callers must test the result with isNaN, since NaN never compares equal to itself.
        INVALID_ROTATION
    }
}
