/*
 * Suspend lambda bound to a FastPay activity. When run, it turns off the activity's loading state
 * and asks the shared card info view model to refresh. invoke creates a fresh instance and runs
 * the body once. The body never suspends.
 */
package app.main;

import ru.cyvezo.transport.activity.FastPayActivity;

public final class FastPayCloseCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final FastPayActivity $activity;

    public FastPayCloseCoroutine(FastPayActivity fastPayActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$activity = fastPayActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Ignores the scope argument and binds a new instance to the same activity and the given
        // continuation.
        return new FastPayCloseCoroutine(this.$activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        FastPayCloseCoroutine coroutine = (FastPayCloseCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed result before the activity is touched.
        kotlin.ResultKt.throwOnFailure(result);
        FastPayActivity activity = this.$activity;
        // Loading is cleared before the refresh is requested, so it is already off if refresh
        // throws.
        activity.setLoading(false);
        activity.getSharedCardInfoViewModel().refresh();
        return kotlin.Unit.INSTANCE;
    }
}
