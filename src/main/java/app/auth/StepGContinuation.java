/*
 * Continuation for AuthRepositoryImpl.loginForFeaturesById. When resumed it keeps the incoming
 * value, flags label and re-enters that method with 0 and itself.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepGContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final AuthRepositoryImpl owner;

    public StepGContinuation(AuthRepositoryImpl authRepositoryImpl, Continuation continuation2) {
        super(continuation2);
        this.owner = authRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR only sets the sign bit, so earlier bits of label survive the resume.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loginForFeaturesById(0, this);
    }
}
