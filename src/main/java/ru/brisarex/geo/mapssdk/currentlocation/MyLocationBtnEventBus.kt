package ru.brisarex.geo.mapssdk.currentlocation

import android.os.Handler
import ru.brisarex.geo.mapssdk.eventbus.BaseEventBus

/**
 * Publishes my-location button events, starting from None until the first click or initialization.
 */
internal class MyLocationBtnEventBus(
    callbackHandler: Handler
) : BaseEventBus<MyLocationBtnEvent>(
    callbackHandler = callbackHandler,
    defaultEvent = MyLocationBtnEvent.None
) {

    fun onButtonClick() {
        setNewEvent(
            newEvent = MyLocationBtnEvent.ButtonClicked
        )
    }

    fun onInitialized() {
        setNewEvent(
            newEvent = MyLocationBtnEvent.Initialized
        )
    }
}
