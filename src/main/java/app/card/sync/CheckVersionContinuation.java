/*
 * Suspension frame for VirtualCardRepository.createOperation. It keeps only the outcome and label,
 * and it re-enters createOperation with nulls, zeros and this frame.
 */
package app.card.sync;

import app.api.ApiException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckVersionContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public CheckVersionContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        // obj is the outcome of the step createOperation was waiting on, and it is kept in result
        // before the call.
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.createOperation(null, null, 0, 0, 0, 0, 0, 0, null, this);
    }
}
