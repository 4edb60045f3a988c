package view

/** Receives events from a view. */
interface ViewCallback {
    fun onViewEvent(event: ViewEvent?)
}
