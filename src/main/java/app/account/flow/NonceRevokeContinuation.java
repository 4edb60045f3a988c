/*
 * Carries a suspended NewsRepository.getPinnedNews call, which takes no arguments and keeps only
 * the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NonceRevokeContinuation extends ContinuationImpl {
    public NewsRepository savedOwner;
    public Object result;
    public int label;
    public final NewsRepository owner;

    public NonceRevokeContinuation(NewsRepository newsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = newsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Label 2 becomes -2147483646 here.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getPinnedNews(this);
    }
}
