/*
 * Suspension frame for the static MifareCardRepository.validate. Each resume re-enters it with the
 * owner, two nulls, two zeros and this frame.
 */
package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ValidateContinuation extends ContinuationImpl {
    /**
     * index is kept, but invokeSuspend does not read it.
     */
    public int index;
    public Object result;
    public int label;
    public final MifareCardRepository owner;

    public ValidateContinuation(MifareCardRepository mifarecardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mifarecardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return MifareCardRepository.validate(owner, null, null, 0, 0, this);
    }
}
