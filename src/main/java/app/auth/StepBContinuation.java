/*
 * Resumes a paused AuthRepositoryImpl.loginById. invokeSuspend saves the resume value, flags label
 * with its sign bit, and calls loginById again with 0, null and this continuation.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepBContinuation extends ContinuationImpl {

    public AuthRepositoryImpl savedRepository;

    public Object result;

    public int label;

    public final AuthRepositoryImpl owner;

    public StepBContinuation(AuthRepositoryImpl authRepositoryImpl, Continuation continuation2) {
        super(continuation2);
        this.owner = authRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Both fields must be set before the call below, because that call is handed this same
        // object as its continuation.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loginById(0, null, this);
    }
}
