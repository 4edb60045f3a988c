package ru.brisarex.geo.mapssdk.compass

/** What the compass controller does to the compass view. Angles in degrees. */
interface CompassViewDelegate {
    fun setState(state: CompassViewState)
    fun rotateArrow(angle: Float)
    fun rotateBackground(angle: Float)
    /** Turns the arrow to where the background points. */
    fun rotateArrowToBackground()
}
