package app.main;

/**
 * Single-step task that reloads card data, then refreshes the fragment's shared model.
 */
public final class ReleaseViewsCoroutine extends i1.i_2 implements p1.p_2 {
    public final CardOperationFragment $target;

    public ReleaseViewsCoroutine(CardOperationFragment cardOperationFragment, g1.e_2 continuation) {
        super(2, continuation);
        this.$target = cardOperationFragment;
    }

    @Override
    public final g1.e_2 create(Object obj, g1.e_2 continuation) {
        return new ReleaseViewsCoroutine(this.$target, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Runs the body directly and returns unit without suspending.
        ReleaseViewsCoroutine coroutine = (ReleaseViewsCoroutine) create((A1.D_2) obj, (g1.e_2) continuation);
        c1.n_2 unit = c1.n_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h1.a_2 coroutineSingletons = h1.a_2.COROUTINE_SUSPENDED;
        q0.f.s(result);
        CardOperationFragment cardOperationFragment = this.$target;
        // Card data is reloaded before the shared model refresh.
        CardOperationFragment.refreshCardData(cardOperationFragment);
        cardOperationFragment.getSharedModel().refresh();
        return c1.n_2.a;
    }
}
