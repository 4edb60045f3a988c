/*
 * Holds the suspended state of a call into OperationsListDataSource.getOperationsList;
 * invokeSuspend saves the resumed result, then calls that method again with this object as its
 * continuation.
 */
package app.continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DualArgContinuation extends ContinuationImpl {
    // State:
    public int label;

    // Result:
    public Object result;

    public final OperationsListDataSource body;
    public DualArgContinuation(OperationsListDataSource body, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.body = body;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label before the method is entered again.
        this.label |= Integer.MIN_VALUE;
        return body.getOperationsList(0, 0, null, this);
    }
}
