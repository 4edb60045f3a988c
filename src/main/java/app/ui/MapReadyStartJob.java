package app.ui;

/** Marks the first load and starts the view model. */
public final class MapReadyStartJob extends i1.i_2 implements p1.p_2 {
    public final CityMapFragment2 this$0;

    public MapReadyStartJob(CityMapFragment2 cityMapFragment2, g1.e_2 continuation) {
        super(2, continuation);
        this.this$0 = cityMapFragment2;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // A fresh instance is built per run, bound to the same fragment.
        return ((MapReadyStartJob) create(obj, (g1.e_2) continuation)).invokeSuspend(c1.n_2.a);
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        return new MapReadyStartJob(this.this$0, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(obj);
        CityMapFragment2 cityMapFragment2 = this.this$0;
        // Set before start(), so firstLoad is already true if start() throws; nothing here catches
        // exceptions.
        cityMapFragment2.firstLoad = true;
        cityMapFragment2.getViewModel().start();
        return c1.n_2.a;
    }
}
