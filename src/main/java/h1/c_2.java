/*
 * Passes the resumed value through like b_2, but is built on ContinuationImpl with an explicit
 * CoroutineContext; invokeSuspend rethrows a failure and otherwise returns obj as is.
 */
package h1;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class c_2 extends ContinuationImpl {
    public c_2(Continuation continuation, CoroutineContext context) {
        super(continuation, context);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return obj;
    }
}
