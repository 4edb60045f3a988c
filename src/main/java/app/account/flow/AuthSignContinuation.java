/*
 * Keeps a suspended CardRepository.issueCard call alive: two strings, three boxed integers, the
 * owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthSignContinuation extends ContinuationImpl {
    public CardRepository savedOwner;
    public String firstString;
    public Integer firstNumber;
    public Integer secondNumber;
    public String secondString;
    public Integer thirdNumber;
    public Object result;
    public int label;
    public final CardRepository owner;

    public AuthSignContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    /**
     * On resume, stores obj, flags label with its sign bit and calls issueCard again with this
     * frame and null for the five other arguments.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.issueCard(null, null, null, null, null, this);
    }
}
