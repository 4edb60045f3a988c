/*
 * Keeps a byte array, a boxed Integer and an int across a suspension of
 * CardRepository.getCardKeys, with the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FrameDecodeContinuation extends ContinuationImpl {
    public CardRepository savedOwner;
    public byte[] firstBytes;
    public Integer firstNumber;
    public int firstInt;
    public Object result;
    public int label;
    public final CardRepository owner;

    public FrameDecodeContinuation(CardRepository cardRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // obj is stored first because getCardKeys receives only this frame, not obj.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getCardKeys(0, null, null, this);
    }
}
