package app.continuation;

import i1.c_2;

public final class DualArgContinuation extends c_2 {
    // State:
    public int label;

    // Result:
    public Object result;

    public final OperationsListDataSource body;
    /**
     * Keeps body so invokeSuspend can re-enter the same data source with this continuation.
     */
    public DualArgContinuation(OperationsListDataSource body, c_2 completion) {
        super(completion);
        this.body = body;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label while leaving its lower bits unchanged, before body is
        // re-entered with this same object.
        this.label |= Integer.MIN_VALUE;
        return body.getOperationsList(0, 0, this, null);
    }
}
