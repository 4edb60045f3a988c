/*
 * Suspend lambda bound to a SplashFragment. When run, it sets the fragment's load state to 0 and
 * then enters offline mode. invoke builds a fresh instance and runs the body once. The body never
 * suspends and returns Unit.
 */
package app.main;

public final class ResetStateCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final SplashFragment $target;

    public ResetStateCoroutine(SplashFragment splashFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$target = splashFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Ignores the scope argument and binds a new instance to the same fragment.
        return new ResetStateCoroutine(this.$target, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        ResetStateCoroutine coroutine = (ResetStateCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed result before the fragment is touched.
        kotlin.ResultKt.throwOnFailure(result);
        SplashFragment splashFragment = this.$target;
        // The state is set before offline mode is entered, so it is already 0 if enterOfflineMode
        // throws.
        splashFragment.setLoadState(0);
        splashFragment.enterOfflineMode();
        return kotlin.Unit.INSTANCE;
    }
}
