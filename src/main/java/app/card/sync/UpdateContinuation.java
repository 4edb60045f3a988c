/*
 * Suspension frame for VirtualCardRepository.loadCardList, which takes only a continuation. Each
 * resume stores the outcome, marks the label and re-enters loadCardList with this frame.
 */
package app.card.sync;

import app.api.ApiException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public UpdateContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.loadCardList(this);
    }
}
