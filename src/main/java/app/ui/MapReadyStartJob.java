/*
 * Coroutine body for CityMapFragment2 that sets its first-launch flag and then has its map view
 * model load the map. Each run uses a new instance made by create with the captured fragment, and
 * invoke drives it once with Unit. Both calls are plain calls, so the run completes when loadMap
 * returns.
 */
package app.ui;

/** Marks the first load and starts the view model. */
public final class MapReadyStartJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final CityMapFragment2 this$0;

    public MapReadyStartJob(CityMapFragment2 cityMapFragment2, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = cityMapFragment2;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((MapReadyStartJob) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new MapReadyStartJob(this.this$0, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, before either fragment call is made.
        kotlin.ResultKt.throwOnFailure(obj);
        CityMapFragment2 cityMapFragment2 = this.this$0;
        // Set before loadMap(), so firstLaunch is already true if loadMap() throws; nothing here catches
        // exceptions.
        cityMapFragment2.setFirstLaunch(true);
        // Runs on the coroutine's dispatcher; an exception from loadMap propagates out of this
        // job.
        cityMapFragment2.getMapViewModel().loadMap();
        return kotlin.Unit.INSTANCE;
    }
}
