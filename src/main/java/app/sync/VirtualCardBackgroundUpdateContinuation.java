package app.sync;

import ru.cyvezo.transport.workmanager.VirtualCardBackgroundUpdateWorkManager;

import i1.c_2;

public final class VirtualCardBackgroundUpdateContinuation extends c_2 {
    public int label;
    public Object result;
    public final VirtualCardBackgroundUpdateWorkManager manager;

    /**
     * Chains to the given continuation and keeps the manager whose doWork it re-enters.
     */
    public VirtualCardBackgroundUpdateContinuation(VirtualCardBackgroundUpdateWorkManager manager, c_2 continuation) {
        super(continuation);
        this.manager = manager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the resume step; doWork is re-entered with this same object.
        this.label |= Integer.MIN_VALUE;
        return this.manager.doWork(this);
    }
}
