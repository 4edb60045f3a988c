/*
 * Coroutine body that empties App.pendingRequests while synchronized on App.lockHolder, so the
 * clear cannot interleave with other code that locks the same object. invoke makes a fresh
 * instance through create and runs invokeSuspend once with Unit; nothing in it suspends, so it
 * returns Unit directly.
 */
package app.ui;

import ru.cyvezo.transport.App;

/** Clears the app's pending requests while holding the app lock. */
public final class ClearCacheJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public ClearCacheJob(int arity, kotlin.coroutines.Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((ClearCacheJob) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ClearCacheJob(2, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        // Any exception thrown while clearing is swallowed, so the job still completes with Unit.
        try {
            synchronized (App.lockHolder) {
                App.pendingRequests.clear();
            }
        } catch (Exception unused) {
        }
        return kotlin.Unit.INSTANCE;
    }
}
