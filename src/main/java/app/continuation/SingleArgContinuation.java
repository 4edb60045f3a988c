package app.continuation;

import i1.c_2;

public final class SingleArgContinuation extends c_2 {
    // State:
    public int label;

    // Result:
    public Object result;

    public final OperationDataSource body;

    /**
     * Keeps body so invokeSuspend can re-enter the same data source with this continuation.
     */
    public SingleArgContinuation(OperationDataSource body, c_2 completion) {
        super(completion);
        this.body = body;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label while leaving its lower bits unchanged, before body is
        // re-entered with this same object.
        this.label |= Integer.MIN_VALUE;
        return body.getOperation2(0, this);
    }
}
