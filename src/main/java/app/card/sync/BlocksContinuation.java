/*
 * Suspension frame for MifareCardRepository.createPurchase, which calls that method again with
 * this frame each time an awaited step completes.
 */
package app.card.sync;

import app.api.ApiException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BlocksContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MifareCardRepository owner;

    public BlocksContinuation(MifareCardRepository mifarecardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mifarecardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // The arguments before the frame are six zeros and a null. Whatever createPurchase
        // returns, including the suspension marker, goes back unchanged.
        return owner.createPurchase(0, 0, 0, 0, 0, 0, null, this);
    }
}
