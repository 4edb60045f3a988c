package app.main;

/**
 * Single-step task that puts the splash screen back to its initial state and switches it to
 * offline mode.
 */
public final class ResetStateCoroutine extends i1.i_2 implements p1.p_2 {
    public final SplashFragment $target;

    public ResetStateCoroutine(SplashFragment splashFragment, g1.e_2 continuation) {
        super(2, continuation);
        this.$target = splashFragment;
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        return new ResetStateCoroutine(this.$target, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Runs the body directly and returns unit.
        ResetStateCoroutine coroutine = (ResetStateCoroutine) create((A1.D_2) obj, (g1.e_2) continuation);
        c1.n_2 unit = c1.n_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(result);
        SplashFragment splashFragment = this.$target;
        // The state is reset before entering offline mode, so offline mode starts from the initial
        // state.
        splashFragment.currentState = splashFragment.initialState;
        splashFragment.enterOfflineMode();
        return c1.n_2.a;
    }
}
