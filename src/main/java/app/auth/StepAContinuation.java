/*
 * Captures a paused AuthRepositoryImpl.login call. When resumed, it stores the incoming value,
 * sets the sign bit of label and re-enters login with null and itself.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepAContinuation extends ContinuationImpl {

    public AuthRepositoryImpl savedRepository;
    public Object result;
    public int label;

    public final AuthRepositoryImpl owner;

    public StepAContinuation(AuthRepositoryImpl authRepositoryImpl, Continuation continuation2) {
        super(continuation2);
        this.owner = authRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The result and the flag are written before re-entry, so both are already in place when
        // login receives this object as its continuation.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.login(null, this);
    }
}
