/*
 * Compass mode that gives the view the Black look, aligns the arrow with the background through
 * rotateArrowToBackground, and turns off map bearing following without resetting the bearing. It
 * then unsubscribes extCb from extLocation.
 */
package ru.brisarex.geo.mapssdk.compass.mode.state;

import kotlin.jvm.functions.Function1;

import ru.brisarex.geo.data.Vector3;
import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate;
import ru.brisarex.geo.mapssdk.compass.CompassViewState;
import ru.brisarex.geo.mapssdk.eventbus.EventBus;
import ru.brisarex.geo.mapssdk.map.MapViewDelegate;

public final class PairedState implements CompassControlsState {

    @Override
    public void applyState(CompassViewDelegate view, MapViewDelegate map, EventBus<Vector3> extLocation, Function1<? super Vector3, kotlin.Unit> cb, Function1<? super Vector3, kotlin.Unit> extCb) {
        if (view != null) {
            view.setState(CompassViewState.Black);
            view.rotateArrowToBackground();
        }
        if (map != null) {
            map.followBearing(false);
        }
        // Both must be non-null; a null bus or callback leaves any existing subscription in place.
        if (extLocation != null && extCb != null) {
            extLocation.unsubscribe(extCb);
        }
    }

}
