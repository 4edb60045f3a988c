/*
 * Suspension frame for NewsRepository.loadPinnedNews. Unlike most frames here, it passes its saved
 * batch and limit back as real arguments. It also keeps lists and an iterator across suspension
 * points.
 */
package app.card.sync;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlushChunksContinuation extends ContinuationImpl {
    public NewsRepository transfer;
    public ArrayList items;
    /**
     * Holding the Iterator object itself keeps its position across a suspension.
     */
    public Iterator items$iterator;
    public ArrayList groups;
    public int batch;
    public int limit;
    public Object result;
    public final NewsRepository owner;
    public int label;

    public FlushChunksContinuation(NewsRepository newsrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = newsrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // Re-enters with the saved batch and limit, the continuation last.
        return owner.loadPinnedNews(batch, limit, this);
    }
}
