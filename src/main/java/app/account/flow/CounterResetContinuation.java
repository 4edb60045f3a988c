/*
 * Holds one int across a suspension of CardRepository.getCardColor, with the owner, the resumed
 * value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CounterResetContinuation extends ContinuationImpl {
    public CardRepository savedOwner;
    public int firstInt;
    public Object result;
    public int label;
    public final CardRepository owner;

    public CounterResetContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Label 4 becomes 0x80000004 here, and masking off bit 31 gives back 4.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getCardColor(0, this);
    }
}
