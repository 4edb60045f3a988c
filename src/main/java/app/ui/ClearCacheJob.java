package app.ui;

import ru.cyvezo.transport.App;

/** Clears the app's pending requests while holding the app lock. */
public final class ClearCacheJob extends i1.i_2 implements p1.p_2 {
    public ClearCacheJob(int arity, g1.e_2 continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((ClearCacheJob) create(obj, (g1.e_2) continuation)).invokeSuspend(c1.n_2.a);
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        // Always arity 2, whatever arity this instance was built with.
        return new ClearCacheJob(2, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(obj);
        try {
            // Other code must lock App.lockHolder too for this clear to be exclusive; the lock is
            // released before the catch runs.
            synchronized (App.lockHolder) {
                App.pendingRequests.clear();
            }
        } catch (Exception unused) {
        }
        return c1.n_2.a;
    }
}
