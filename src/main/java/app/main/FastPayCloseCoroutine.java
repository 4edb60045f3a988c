package app.main;

import ru.cyvezo.transport.activity.FastPayActivity;

/**
 * Single-step task that ends the fast-pay loading state and refreshes shared card info.
 */
public final class FastPayCloseCoroutine extends i1.i_2 implements p1.p_2 {
    public final FastPayActivity $activity;

    public FastPayCloseCoroutine(FastPayActivity fastPayActivity, g1.e_2 continuation) {
        super(2, continuation);
        this.$activity = fastPayActivity;
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        return new FastPayCloseCoroutine(this.$activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Builds a fresh instance and runs its body at once; the caller always gets unit back.
        FastPayCloseCoroutine coroutine = (FastPayCloseCoroutine) create((A1.D_2) obj, (g1.e_2) continuation);
        c1.n_2 unit = c1.n_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(result);
        FastPayActivity activity = this.$activity;
        // Loading is cleared before the refresh is requested.
        activity.setLoading(false);
        activity.getSharedCardInfoViewModel().refresh();
        return c1.n_2.a;
    }
}
