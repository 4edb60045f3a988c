/*
 * Suspended state for VirtualCardStatusWorkManager.doWork, built like the background-update
 * continuation: invokeSuspend stores the resumed value, sets the sign bit of label to flag a
 * resumption, and calls doWork again with itself.
 */
package app.sync;

import ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VirtualCardStatusContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final VirtualCardStatusWorkManager manager;

    public VirtualCardStatusContinuation(VirtualCardStatusWorkManager manager, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.manager = manager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.manager.doWork(this);
    }
}
