package app.sync;

import ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager;

import i1.c_2;

public final class VirtualCardStatusContinuation extends c_2 {
    public int label;
    public Object result;
    public final VirtualCardStatusWorkManager manager;

    /**
     * Chains to the given continuation and keeps the manager that doWork belongs to.
     */
    public VirtualCardStatusContinuation(VirtualCardStatusWorkManager manager, c_2 continuation) {
        super(continuation);
        this.manager = manager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the resume step; doWork gets this continuation back.
        this.label |= Integer.MIN_VALUE;
        return this.manager.doWork(this);
    }
}
