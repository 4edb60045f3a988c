/*
 * Carries two byte arrays, two boxed Integers, a string and five ints across a suspension of
 * CardRepository.purchaseCardWithKeys, with the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyConfirmContinuation extends ContinuationImpl {
    /**
     * One of the five saved ints, declared apart from the other four; field order has no effect on
     * behaviour.
     */
    public int fifthInt;
    public Object result;
    public int label;
    public CardRepository savedOwner;
    public byte[] firstBytes;
    public byte[] secondBytes;
    public Integer firstNumber;
    public Integer secondNumber;
    public String firstString;
    public int firstInt;
    public int secondInt;
    public int thirdInt;
    public int fourthInt;
    public final CardRepository owner;

    public KeyConfirmContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters with four nulls, five zeros and a null before this frame, eleven arguments in
        // all.
        return this.owner.purchaseCardWithKeys(null, null, null, null, 0, 0, 0, 0, 0, null, this);
    }
}
