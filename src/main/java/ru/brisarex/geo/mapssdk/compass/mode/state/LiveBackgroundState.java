/*
 * Compass mode that gives the view the Blue look with the arrow at rotation 0 and turns on map
 * bearing following; unlike LiveArrowState it leaves the background rotation, the map bearing and
 * the extLocation subscription unchanged.
 */
package ru.brisarex.geo.mapssdk.compass.mode.state;

import kotlin.jvm.functions.Function1;

import ru.brisarex.geo.data.Vector3;
import ru.brisarex.geo.mapssdk.compass.CompassViewDelegate;
import ru.brisarex.geo.mapssdk.compass.CompassViewState;
import ru.brisarex.geo.mapssdk.eventbus.EventBus;
import ru.brisarex.geo.mapssdk.map.MapViewDelegate;

public final class LiveBackgroundState implements CompassControlsState {

    @Override
    public void applyState(CompassViewDelegate view, MapViewDelegate map, EventBus<Vector3> extLocation, Function1<? super Vector3, kotlin.Unit> cb, Function1<? super Vector3, kotlin.Unit> extCb) {
        if (view != null) {
            view.setState(CompassViewState.Blue);
            view.rotateArrow(0);
        }
        if (map != null) {
            map.followBearing(true);
        }
    }

}
