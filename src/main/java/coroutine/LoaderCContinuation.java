/*
 * Continuation for SuspendingLoader.load. When resumed it keeps the incoming value, sets the sign
 * bit of label, and re-enters load with itself.
 */
package coroutine;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import c1.j_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoaderCContinuation extends ContinuationImpl {

    public Object result;
    public int label;

    public final SuspendingLoader owner;

    public LoaderCContinuation(SuspendingLoader suspendingLoader, Continuation continuation2) {
        super(continuation2);
        this.owner = suspendingLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object value = this.owner.load(this);
        // A returned COROUTINE_SUSPENDED means load paused again and must reach the caller
        // unchanged; any other value is passed to j_2.box.
        return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : j_2.box(value);
    }
}
