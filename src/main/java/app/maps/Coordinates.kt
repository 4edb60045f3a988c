package app.maps

/** A location as the app keeps it: position plus the optional readings of the fix. */
data class Coordinates @JvmOverloads constructor(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val speed: Float? = null,
    val bearing: Float? = null,
    val horizontalAccuracy: Float? = null,
    val altitude: Double? = null,
)
