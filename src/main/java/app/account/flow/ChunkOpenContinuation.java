/*
 * Saves a boxed Integer and an int for the CardApi.checkStatus overload whose second parameter is
 * an object, with the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkOpenContinuation extends ContinuationImpl {
    public CardApi savedOwner;
    public Integer firstNumber;
    public int firstInt;
    public Object result;
    public int label;
    public final CardApi owner;

    public ChunkOpenContinuation(CardApi cardApi, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The null picks the overload with a reference-typed second parameter, not the two-int one
        // used by ChunkEncryptContinuation.
        return this.owner.checkStatus(0, null, this);
    }
}
