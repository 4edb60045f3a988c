/*
 * Holds one string across a suspension of CardRepository.getCardField, with the owner, the resumed
 * value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PeerLookupContinuation extends ContinuationImpl {
    public CardRepository savedOwner;
    public String firstString;
    public Object result;
    public int label;
    public final CardRepository owner;

    public PeerLookupContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets bit 31 only, so label 3 reads 0x80000003 afterwards.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getCardField(null, this);
    }
}
