/*
 * Camera curve factors: Linear is 1.0, Standard 1.42, Custom caller-given.
 */
package ru.brisarex.geo.data

sealed class CameraCurve(val curve: Float) {
    class Custom(curve: Float) : CameraCurve(curve)
    class Linear : CameraCurve(1.0f)
    class Standard : CameraCurve(1.42f)
}
