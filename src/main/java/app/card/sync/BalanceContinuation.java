/*
 * Suspension frame for MifareCardRepository.fetchCardUpdate. When the awaited step finishes,
 * invokeSuspend stores its outcome, marks the label and calls fetchCardUpdate again with this
 * frame.
 */
package app.card.sync;

import app.api.ApiException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BalanceContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MifareCardRepository owner;

    /**
     * The parent continuation goes to the superclass, which passes the final result on once
     * invokeSuspend stops suspending.
     */
    public BalanceContinuation(MifareCardRepository mifarecardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mifarecardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.fetchCardUpdate(null, null, 0, 0, 0, null, null, this);
    }
}
