/*
 * Suspension frame for NewsRepository.fetchTeaser. On resume it saves the outcome, marks the label
 * and calls fetchTeaser again with a zero argument and this frame.
 */
package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final NewsRepository owner;

    public ChunkContinuation(NewsRepository newsrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = newsrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.fetchTeaser(0, this);
    }
}
