/*
 * Suspension frame for VirtualCardRepository.fetchCardState. Each resume stores the outcome and
 * re-enters fetchCardState with three nulls, a zero and this frame.
 */
package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WriteSyncContinuation extends ContinuationImpl {
    public VirtualCardRepository service;
    public Object result;
    /**
     * flag and service are kept across suspension, and invokeSuspend reads neither.
     */
    public int flag;
    public final VirtualCardRepository owner;
    public int label;

    public WriteSyncContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.fetchCardState(null, null, null, 0, this);
    }
}
