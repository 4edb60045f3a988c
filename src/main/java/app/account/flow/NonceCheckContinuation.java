/*
 * Saves two ints across a suspension of NewsRepository.getNewsList, with the owner, the resumed
 * value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NonceCheckContinuation extends ContinuationImpl {
    public NewsRepository savedOwner;
    public int firstInt;
    public int secondInt;
    public Object result;
    public int label;
    public final NewsRepository owner;

    public NonceCheckContinuation(NewsRepository newsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = newsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters with two zeros and this frame, and returns getNewsList's Object unchanged.
        return this.owner.getNewsList(0, 0, this);
    }
}
