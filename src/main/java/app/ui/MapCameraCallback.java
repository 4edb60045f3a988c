/*
 * Camera animation callback for CityMapFragment2: onFinish opens the sheet for the stored tag,
 * while a cancelled animation or a null tag launches nothing.
 */
package app.ui;

import com.google.android.gms.maps.GoogleMap;

import ru.cyvezo.transport.api.models.map.MapTag;

/** When the camera animation finishes, opens the service point sheet for a map tag. */
public final class MapCameraCallback implements GoogleMap.CancelableCallback {

    public final MapTag tag;
    public final CityMapFragment2 owner;

    public MapCameraCallback(MapTag tag
            , CityMapFragment2 owner) {
        this.tag = tag;
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFinish() {
        MapTag tag = this.tag;
        if (tag != null) {
            // The coroutine runs in the fragment's lifecycle scope, so it is cancelled once that
            // lifecycle is destroyed.
            a.CoroutineLauncher.launchFunction(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(this.owner), null, null, new ServicePointSheetCoroutine2(this.owner, tag, null), 3);
        }
    }
}
