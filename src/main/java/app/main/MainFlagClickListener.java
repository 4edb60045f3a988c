/*
 * Click listener that may open the city picker on the main activity. The mode 0 case and the
 * default case run identical checks, so the mode does not change behaviour.
 */
package app.main;

import android.view.View;

import java.util.Collection;

import ru.cyvezo.transport.activity.NewMainActivity;

public final class MainFlagClickListener implements View.OnClickListener {
    public final int mode;
    public final NewMainActivity activity;
    public final boolean enabled;

    public MainFlagClickListener(NewMainActivity activity, boolean enabled, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                NewMainActivity activity = this.activity;
                // Nothing happens while homeUpPending is set, or when the listener was built with
                // enabled false.
                if (!activity.homeUpPending && this.enabled) {
                    Collection cities = (Collection) activity.cities;
                    // The picker needs at least two cities. A null list, an empty list or a single
                    // city returns without showing it. The size check alone already rules out an
                    // empty list.
                    if (cities != null && !cities.isEmpty() && activity.cities.size() > 1) {
                        activity.showCityPicker();
                    }
                }
                return;
            }
            default: {
                NewMainActivity activity = this.activity;
                if (!activity.homeUpPending && this.enabled) {
                    Collection cities = (Collection) activity.cities;
                    if (cities != null && !cities.isEmpty() && activity.cities.size() > 1) {
                        activity.showCityPicker();
                    }
                }
                return;
            }
        }
    }
}
