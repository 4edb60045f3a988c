package ru.brisarex.geo.mapssdk.error

import ru.brisarex.geo.data.MapError

/** Hands SDK errors to the app's error listener. */
interface ErrorDispatcher {
    fun reportError(error: MapError)
    fun setOuterErrorListener(listener: (MapError) -> Unit)
}
