/*
 * Saves both ints of a suspended two-int CardApi.checkStatus call, with the owner, the resumed
 * value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkEncryptContinuation extends ContinuationImpl {
    public CardApi savedOwner;
    public int firstInt;
    public int secondInt;
    public Object result;
    public int label;
    public final CardApi owner;

    public ChunkEncryptContinuation(CardApi cardApi, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // After the OR, label 2 reads 0x80000002, which is negative as an int.
        this.label |= Integer.MIN_VALUE;
        return this.owner.checkStatus(0, 0, this);
    }
}
