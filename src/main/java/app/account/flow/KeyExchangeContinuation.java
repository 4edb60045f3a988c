/*
 * Keeps two byte arrays, a boxed Integer, a string and six ints across a suspension of
 * CardRepository.purchaseCard, with the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyExchangeContinuation extends ContinuationImpl {
    public int sixthInt;
    public Object result;
    public int label;
    public CardRepository savedOwner;
    public byte[] firstBytes;
    public byte[] secondBytes;
    public Integer firstNumber;
    public String firstString;
    public int firstInt;
    public int secondInt;
    public int thirdInt;
    public int fourthInt;
    public int fifthInt;
    public final CardRepository owner;

    public KeyExchangeContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Ten arguments: three nulls, five zeros, a null and then this frame, one fewer than
        // purchaseCardWithKeys in KeyConfirmContinuation.
        return this.owner.purchaseCard(null, null, null, 0, 0, 0, 0, 0, null, this);
    }
}
