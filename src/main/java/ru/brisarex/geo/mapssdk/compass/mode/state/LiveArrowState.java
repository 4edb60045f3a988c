/*
 * Compass mode that gives the view the Black look with arrow and background both at rotation 0,
 * turns off bearing following on the map, sets the map bearing to 0, then subscribes extCb to
 * extLocation. Each step is skipped when an argument it needs is null.
 */
package ru.brisarex.geo.mapssdk.compass.mode.state;

import kotlin.jvm.functions.Function1;

import ru.brisarex.geo.data.Vector3;
import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate;
import ru.brisarex.geo.mapssdk.compass.CompassViewState;
import ru.brisarex.geo.mapssdk.eventbus.EventBus;
import ru.brisarex.geo.mapssdk.map.MapViewDelegate;

public final class LiveArrowState implements CompassControlsState {

    @Override
    public void applyState(CompassViewDelegate view, MapViewDelegate map, EventBus<Vector3> extLocation, Function1<? super Vector3, kotlin.Unit> cb, Function1<? super Vector3, kotlin.Unit> extCb) {
        if (view != null) {
            view.setState(CompassViewState.Black);
            view.rotateArrow(0);
            view.rotateBackground(0);
        }
        if (map != null) {
            map.followBearing(false);
            map.setBearing(0, false);
        }
        // PairedState calls unsubscribe with the same callback, which removes the subscription
        // made here.
        if (extLocation != null && extCb != null) {
            extLocation.subscribe(extCb);
        }
    }

}
