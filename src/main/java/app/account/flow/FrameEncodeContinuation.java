/*
 * Saves two byte arrays, a boxed Integer and an int for a suspended CardRepository.getCardOptions
 * call, with the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FrameEncodeContinuation extends ContinuationImpl {
    public CardRepository savedOwner;
    public byte[] firstBytes;
    public byte[] secondBytes;
    public Integer firstNumber;
    public int firstInt;
    public Object result;
    public int label;
    public final CardRepository owner;

    public FrameEncodeContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Calls getCardOptions with three nulls and this frame; its Object result, a value or the
        // suspension marker, is returned as is.
        return this.owner.getCardOptions(null, null, null, this);
    }
}
