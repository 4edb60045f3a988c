package app.ui;

/** Starts location tracking for the map. */
public final class LocationTrackingStartJob extends i1.i_2 implements p1.p_2 {
    public final CityMapFragment this$0;

    public LocationTrackingStartJob(CityMapFragment cityMapFragment, g1.e_2 continuation) {
        super(2, continuation);
        this.this$0 = cityMapFragment;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Runs a new instance bound to the same fragment each time.
        return ((LocationTrackingStartJob) create(obj, (g1.e_2) continuation)).invokeSuspend(c1.n_2.a);
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        return new LocationTrackingStartJob(this.this$0, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(obj);
        CityMapFragment cityMapFragment = this.this$0;
        // Set before startTracking(), so it stays true even when startTracking() throws; no
        // exception is caught here.
        cityMapFragment.isFirstLoad = true;
        cityMapFragment.getMapViewModel().startTracking();
        return c1.n_2.a;
    }
}
