/*
 * Carries the suspended state of VirtualCardBackgroundUpdateWorkManager.doWork: the resume label,
 * the value delivered on resume and the worker itself. On resume, invokeSuspend records the value,
 * sets the sign bit of label so the call counts as a resumption, and enters doWork again with this
 * object.
 */
package app.sync;

import ru.cyvezo.transport.workmanager.VirtualCardBackgroundUpdateWorkManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VirtualCardBackgroundUpdateContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final VirtualCardBackgroundUpdateWorkManager manager;

    public VirtualCardBackgroundUpdateContinuation(VirtualCardBackgroundUpdateWorkManager manager, kotlin.coroutines.Continuation continuation) {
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
