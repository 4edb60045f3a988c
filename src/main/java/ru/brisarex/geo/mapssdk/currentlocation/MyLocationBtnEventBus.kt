/*
 * Button event bus that starts with None and publishes ButtonClicked or Initialized by assigning
 * that event to newEvent.
 */
package ru.brisarex.geo.mapssdk.currentlocation

import android.os.Handler
import ru.brisarex.geo.mapssdk.eventbus.BaseEventBus

internal class MyLocationBtnEventBus(
    callbackHandler: Handler
) : BaseEventBus<MyLocationBtnEvent>(
    callbackHandler = callbackHandler,
    initValue = MyLocationBtnEvent.None
) {

    fun onButtonClick() {
        run {
            newEvent = MyLocationBtnEvent.ButtonClicked
        }
    }

    fun onInitialized() {
        run {
            newEvent = MyLocationBtnEvent.Initialized
        }
    }
}
