/*
 * Suspension frame for VirtualCardRepository.updateCardPData. It keeps a source repository and a
 * card string across suspension, and each resume re-enters updateCardPData with a null and this
 * frame.
 */
package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateCardPDataContinuation extends ContinuationImpl {
    public VirtualCardRepository sourceVm;
    public String sourceCard;
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public UpdateCardPDataContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.updateCardPData(null, this);
    }
}
