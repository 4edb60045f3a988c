/*
 * Keeps two boxed Integers, a string and an int across a suspension of
 * CardRepository.getCardOptionsPage, with the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TokenIssueContinuation extends ContinuationImpl {
    public CardRepository savedOwner;
    public Integer firstNumber;
    public String firstString;
    public Integer secondNumber;
    public int firstInt;
    public Object result;
    public int label;
    public final CardRepository owner;

    public TokenIssueContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters with zero, three nulls and this frame.
        return this.owner.getCardOptionsPage(0, null, null, null, this);
    }
}
