/*
 * Coroutine body that centers the CityMapFragment's map state on a latitude/longitude pair and,
 * when a tag is present, launches ServicePointSheetCoroutine for it in the fragment's lifecycle
 * scope. The two steps are independent: a null map state skips only the move and a null tag skips
 * only the launch. create copies all four captured values into each new instance.
 */
package app.ui;

import app.maps.Coordinates;
import app.state.MapState;
import ru.cyvezo.transport.api.models.map.MapTag;

/** Moves the camera to the given point and, when a tag is given, opens its sheet. */
public final class MapTagFocusJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final double $lat;
    public final double $lon;
    public final MapTag $tag;
    public final CityMapFragment owner;

    public MapTagFocusJob(CityMapFragment cityMapFragment, double d, double d2, MapTag mapTag, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = cityMapFragment;
        this.$lat = d;
        this.$lon = d2;
        this.$tag = mapTag;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((MapTagFocusJob) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new MapTagFocusJob(this.owner, this.$lat, this.$lon, this.$tag, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        MapState mapState = this.owner.cityPickListener;
        if (mapState != null) {
            // Coordinates gets only latitude and longitude here, and moveTo is called with 17.0f
            // and true.
            mapState.moveTo(new Coordinates(new Double(this.$lat), new Double(this.$lon)), 17.0f, true);
        }
        MapTag mapTag = this.$tag;
        if (mapTag != null) {
            // The sheet coroutine is launched, not awaited, so this job returns Unit right after
            // requesting the camera move and starting the launch.
            a.CoroutineLauncher.launchFunction(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(this.owner), null, null, new ServicePointSheetCoroutine(this.owner, mapTag, null), 3);
        }
        return kotlin.Unit.INSTANCE;
    }
}
