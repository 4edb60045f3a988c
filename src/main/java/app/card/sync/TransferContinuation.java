package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps fetchNews's index and flag across a suspension.
 */
public final class TransferContinuation extends ContinuationImpl {
    public int index;
    public boolean flag;
    public Object result;
    public int label;
    public final NewsRepository owner;

    public TransferContinuation(NewsRepository newsrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = newsrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // Re-enters with the saved index and flag, the continuation last.
        return owner.fetchNews(index, flag, this);
    }
}
