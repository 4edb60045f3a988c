/*
 * Resumes a suspended ResolverCall.resolve for the owner U. It stores the resume value, sets the
 * sign bit of label, and calls resolve again with the same owner, null and itself.
 */
package coroutine;

import androidx.lifecycle.U;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import c1.j_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LiveDataContinuation extends ContinuationImpl {

    public Object result;
    public int label;

    public final U owner;

    public LiveDataContinuation(U liveDataScopeImpl, Continuation continuation2) {
        super(continuation2);
        this.owner = liveDataScopeImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object value = ResolverCall.resolve(this.owner, null, this);
        // COROUTINE_SUSPENDED must come back unchanged so that the caller keeps waiting; any
        // finished value goes through j_2.box instead.
        return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : j_2.box(value);
    }
}
