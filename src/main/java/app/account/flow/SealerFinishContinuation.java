/*
 * Holds two byte arrays and two boxed Integers across a suspension of
 * CardRepository.getCardOptionsWithLimit, with the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SealerFinishContinuation extends ContinuationImpl {
    public CardRepository savedOwner;
    public byte[] firstBytes;
    public byte[] secondBytes;
    public Integer firstNumber;
    public Integer secondNumber;
    public Object result;
    public int label;
    public final CardRepository owner;

    public SealerFinishContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Passes four nulls and then this frame, where getCardOptions in FrameEncodeContinuation
        // takes three.
        return this.owner.getCardOptionsWithLimit(null, null, null, null, this);
    }
}
