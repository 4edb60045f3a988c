/*
 * Carries a suspended CardApi.getAppsList call; it takes no arguments, so only the owner, the
 * resumed value and the label are kept.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkHashContinuation extends ContinuationImpl {
    public CardApi savedOwner;
    public Object result;
    public int label;
    public final CardApi owner;

    public ChunkHashContinuation(CardApi cardApi, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cardApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The returned Object is either getAppsList's result or the suspension marker, passed up
        // unchanged.
        return this.owner.getAppsList(this);
    }
}
