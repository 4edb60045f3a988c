/*
 * Continuation for SuspendingStore.fetch. On resume it stores the value, sets the sign bit of
 * label, and calls fetch again, passing itself.
 */
package coroutine;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import c1.j_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StoreCContinuation extends ContinuationImpl {

    public Object result;
    public int label;

    public final SuspendingStore owner;

    public StoreCContinuation(SuspendingStore suspendingStore, Continuation continuation2) {
        super(continuation2);
        this.owner = suspendingStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object value = this.owner.fetch(this);
        // COROUTINE_SUSPENDED is returned untouched to signal a further pause, and anything else
        // goes through j_2.box.
        return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : j_2.box(value);
    }
}
