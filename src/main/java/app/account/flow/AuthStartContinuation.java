/*
 * Carries a suspended CardRepository.listCards call, which needs nothing beyond the owner, the
 * resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthStartContinuation extends ContinuationImpl {
    public CardRepository savedOwner;
    public Object result;
    public int label;
    public final CardRepository owner;

    public AuthStartContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE makes label negative, so 0 becomes -2147483648.
        this.label |= Integer.MIN_VALUE;
        return this.owner.listCards(this);
    }
}
