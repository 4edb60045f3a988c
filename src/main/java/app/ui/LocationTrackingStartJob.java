/*
 * Coroutine body that marks the CityMapFragment as on its first load and then asks its map view
 * model to load the map. create passes the captured fragment to each new instance, and invoke runs
 * it once with Unit. Nothing in it suspends, so it returns Unit as soon as both calls finish.
 */
package app.ui;

/** Starts location tracking for the map. */
public final class LocationTrackingStartJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final CityMapFragment this$0;

    public LocationTrackingStartJob(CityMapFragment cityMapFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = cityMapFragment;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((LocationTrackingStartJob) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new LocationTrackingStartJob(this.this$0, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // throwOnFailure rethrows when the coroutine is resumed with a failed result, so neither
        // step runs then.
        kotlin.ResultKt.throwOnFailure(obj);
        CityMapFragment cityMapFragment = this.this$0;
        // Set before loadMap(), so it stays true even when loadMap() throws; no
        // exception is caught here.
        cityMapFragment.setFirstLoad(true);
        // An ordinary call, not a suspending one, so the job finishes only after loadMap returns.
        cityMapFragment.getMapViewModel().loadMap();
        return kotlin.Unit.INSTANCE;
    }
}
