/*
 * Suspension frame for FlowCollector.emit. Each resume stores the outcome and calls emit on the
 * owning collector with a null value and this frame, returning whatever emit returns.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmitContinuation extends ContinuationImpl {
    public Object savedValue;
    public Object result;
    public int label;
    /**
     * collector is a separate, reassignable field, distinct from the final owner.
     */
    public FlowCollector collector;
    public final FlowCollector owner;
    public EmitContinuation(FlowCollector flowcollector, Continuation continuation) {
        super(continuation);
        owner = flowcollector;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        Object suspend = owner.emit(null, this);
            return suspend;
    }
}
