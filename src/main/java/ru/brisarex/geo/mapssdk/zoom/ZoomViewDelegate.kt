package ru.brisarex.geo.mapssdk.zoom

/** What the zoom controller does to the zoom buttons. */
interface ZoomViewDelegate {
    fun disablePlus(disabled: Boolean)
    fun disableMinus(disabled: Boolean)
}
