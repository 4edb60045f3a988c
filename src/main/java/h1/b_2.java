/*
 * Passes the resumed value straight through: invokeSuspend rethrows a failed Result through
 * throwOnFailure and otherwise returns it unchanged.
 */
package h1;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

public final class b_2 extends RestrictedContinuationImpl {
    public b_2(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return obj;
    }
}
