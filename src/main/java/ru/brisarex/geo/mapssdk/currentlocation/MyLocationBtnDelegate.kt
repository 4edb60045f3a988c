package ru.brisarex.geo.mapssdk.currentlocation

/** What the controller does to the my-location button. */
interface MyLocationBtnDelegate {
    fun setActive()
    fun setNotActive()
    fun setFree()
    fun isInProgress(): Boolean
    fun setInProgress(inProgress: Boolean)
}
