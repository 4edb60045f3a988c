/*
 * Checkbox listener that mirrors a map feature's checked state into a map view model and into a
 * shared list of selected feature ids. kind picks the host: 0 casts owner to CityMapFragment2, any
 * other value casts it to CityMapFragment; both branches add the feature and its id on check and
 * remove both on uncheck.
 */
package app.ui;

import android.widget.CompoundButton;

import java.util.ArrayList;

import ru.cyvezo.transport.api.models.map.MapFeature;

/** Selects or deselects a map feature and keeps its id in the given list. */
public final class FeatureCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final androidx.fragment.app.Fragment owner;
    public final MapFeature feature;
    /**
     * List owned by the caller and changed in place, so the caller sees each id added or removed.
     */
    public final ArrayList selected;

    public FeatureCheckChangeListener(androidx.fragment.app.Fragment owner, MapFeature feature, ArrayList selected, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.feature = feature;
        this.selected = selected;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (kind) {
            case 0:
                MapFeature feature = this.feature;
                ArrayList selected = this.selected;
                // Throws ClassCastException if kind 0 is paired with an owner of another fragment
                // type.
                CityMapFragment2 cityMapFragment2 = (CityMapFragment2) owner;
                if (z) {
                    cityMapFragment2.getMapViewModel().addFeature(feature);
                    selected.add(Integer.valueOf(feature.getId()));
                } else {
                    cityMapFragment2.getMapViewModel().removeFeature(feature);
                    // Boxing with Integer.valueOf selects remove(Object), which drops the first
                    // equal id; an int argument would remove by index instead.
                    selected.remove(Integer.valueOf(feature.getId()));
                }
                return;
            default:
                MapFeature feature2 = this.feature;
                ArrayList selected2 = this.selected;
                CityMapFragment cityMapFragment = (CityMapFragment) owner;
                if (z) {
                    cityMapFragment.getMapViewModel().addFeature(feature2);
                    selected2.add(Integer.valueOf(feature2.getId()));
                } else {
                    cityMapFragment.getMapViewModel().removeFeature(feature2);
                    selected2.remove(Integer.valueOf(feature2.getId()));
                }
                return;
        }
    }
}
