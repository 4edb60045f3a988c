/*
 * Holds the state of a suspended CardRepository.getCardStatus call: the owner, two saved strings,
 * the last resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthRefreshContinuation extends ContinuationImpl {
    public CardRepository savedOwner;
    public String firstString;
    public String secondString;
    public Object result;
    public int label;
    public final CardRepository owner;

    public AuthRefreshContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting bit 31 marks the frame as resumed without touching the low bits, so label 1
        // becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getCardStatus(null, null, this);
    }
}
