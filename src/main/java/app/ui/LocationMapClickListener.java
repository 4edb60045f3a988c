/*
 * Click handler for CityMapFragment selected by kind: 0 and 1 toggle the list view, 2 opens or
 * closes the drawer at gravity 8388613, 3 and 4 show the city picker, and any other value
 * recenters the map on the last known location. The recenter path reads the view model's
 * locationLiveData and the fragment's cityPickListener map state; each is null-checked, so missing
 * state skips that step rather than failing.
 */
package app.ui;

import android.location.Location;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.maps.Coordinates;
import app.state.MapState;

/** Map/list toggles, the end drawer and “my location” → animate camera. */
public final class LocationMapClickListener implements View.OnClickListener {

    public final int kind;
    public final CityMapFragment owner;

    public LocationMapClickListener(CityMapFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
            case 1:
                this.owner.toggleListView();
                return;
            case 2:
                CityMapFragment owner = this.owner;
                DrawerLayout drawerLayout = owner.drawerLayout;
                // An open drawer is closed with closeDrawers; a closed drawer or a null layout
                // falls through to the open step below, which does nothing when the layout is
                // null.
                if (drawerLayout != null) {
                    boolean drawerOpen = drawerLayout.isDrawerOpen(8388613);
                    if (drawerOpen) {
                        DrawerLayout drawerLayout2 = owner.drawerLayout;
                        if (drawerLayout2 != null) {
                            drawerLayout2.closeDrawers();
                            return;
                        }
                        return;
                    }
                }
                DrawerLayout drawerLayout3 = owner.drawerLayout;
                if (drawerLayout3 != null) {
                    drawerLayout3.openDrawer(8388613);
                    return;
                }
                return;
            case 3:
            case 4:
                this.owner.showCityPicker();
                return;
            default:
                CityMapFragment owner2 = this.owner;
                MapState mapState = owner2.cityPickListener;
                if (mapState != null) {
                    // Installs a location source wrapping a MapSourceHolder with kind 0 before the
                    // camera is moved.
                    mapState.getMap().setLocationSource(new androidx.lifecycle.U(new MapSourceHolder(owner2, 0), 11));
                }
                MapState mapState2 = owner2.cityPickListener;
                if (mapState2 != null) {
                    // Every coordinate part comes from its own getValue call; with no location
                    // yet, each part is null.
                    Location location = (Location) owner2.getMapViewModel().locationLiveData.getValue();
                    Double latitude = location != null ? Double.valueOf(location.getLatitude()) : null;
                    Location location2 = (Location) owner2.getMapViewModel().locationLiveData.getValue();
                    Double longitude = location2 != null ? Double.valueOf(location2.getLongitude()) : null;
                    Location location3 = (Location) owner2.getMapViewModel().locationLiveData.getValue();
                    Float speed = location3 != null ? Float.valueOf(location3.getSpeed()) : null;
                    Location location4 = (Location) owner2.getMapViewModel().locationLiveData.getValue();
                    Float bearing = location4 != null ? Float.valueOf(location4.getBearing()) : null;
                    Location location5 = (Location) owner2.getMapViewModel().locationLiveData.getValue();
                    Float accuracy = location5 != null ? Float.valueOf(location5.getAccuracy()) : null;
                    Location location6 = (Location) owner2.getMapViewModel().locationLiveData.getValue();
                    // Calls moveTo with 15.5f and true; when no location is known it still passes
                    // a Coordinates built entirely from nulls.
                    mapState2.moveTo(new Coordinates(latitude, longitude, speed, bearing, accuracy, location6 != null ? Double.valueOf(location6.getAltitude()) : null), 15.5f, true);
                }
                return;
        }
    }
}
