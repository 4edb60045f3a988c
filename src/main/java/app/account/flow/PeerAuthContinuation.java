/*
 * Saves two strings for a suspended CardRepository.getCardData call, with the owner, the resumed
 * value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PeerAuthContinuation extends ContinuationImpl {
    public CardRepository savedOwner;
    public String firstString;
    public String secondString;
    public Object result;
    public int label;
    public final CardRepository owner;

    public PeerAuthContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stored first, since getCardData is passed two nulls and this frame but never obj.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getCardData(null, null, this);
    }
}
