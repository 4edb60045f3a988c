/*
 * Holds the paused state of SignupRepository.signUp. On resume it records the incoming result,
 * flags the label and calls signUp again, passing itself as the continuation.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyedContinuation extends ContinuationImpl {

    public String savedArgument;
    public Object result;
    public int label;

    public final SignupRepository owner;

    public KeyedContinuation(SignupRepository signupRepository, Continuation continuation2) {
        super(continuation2);
        this.owner = signupRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this as a resumption, and the OR leaves the lower bits of the
        // label unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.owner.signUp(null, this);
    }
}
