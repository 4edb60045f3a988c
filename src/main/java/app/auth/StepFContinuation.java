/*
 * Continuation for AuthRepositoryImpl.loginForFeatures. On resume it stores the value, flags label
 * and calls that method again with null and itself.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepFContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final AuthRepositoryImpl owner;

    public StepFContinuation(AuthRepositoryImpl authRepositoryImpl, Continuation continuation2) {
        super(continuation2);
        this.owner = authRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR only adds the sign bit, so the low bits of label still hold whatever point was
        // stored there.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loginForFeatures(null, this);
    }
}
