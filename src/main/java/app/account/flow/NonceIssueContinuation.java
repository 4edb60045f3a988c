/*
 * Holds one int for a suspended NewsRepository.getNewsTeaser call, alongside the owner, the
 * resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NonceIssueContinuation extends ContinuationImpl {
    /**
     * Not assigned in this class, unlike owner, which the constructor sets.
     */
    public NewsRepository savedOwner;
    public int firstInt;
    public Object result;
    public int label;
    public final NewsRepository owner;

    public NonceIssueContinuation(NewsRepository newsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = newsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getNewsTeaser(0, this);
    }
}
