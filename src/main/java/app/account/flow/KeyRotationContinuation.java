/*
 * Saves two boxed Integers, two strings and six ints for a suspended
 * CardRepository.purchaseCardByNumber call, with the owner, the resumed value and the label;
 * unlike KeyExchangeContinuation it holds no byte arrays.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyRotationContinuation extends ContinuationImpl {
    public int sixthInt;
    public Object result;
    public int label;
    public CardRepository savedOwner;
    public Integer firstNumber;
    public String firstString;
    public Integer secondNumber;
    public String secondString;
    public int firstInt;
    public int secondInt;
    public int thirdInt;
    public int fourthInt;
    public int fifthInt;
    public final CardRepository owner;

    public KeyRotationContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Argument order differs from the other purchase frames: a leading int, then three nulls,
        // five zeros, a null and this frame.
        return this.owner.purchaseCardByNumber(0, null, null, null, 0, 0, 0, 0, 0, null, this);
    }
}
