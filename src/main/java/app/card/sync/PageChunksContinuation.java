/*
 * Suspension frame for NewsRepository.loadFilteredNews, built like FlushChunksContinuation with an
 * extra filter string cur. batch, limit and cur are passed back as arguments on each resume.
 */
package app.card.sync;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PageChunksContinuation extends ContinuationImpl {
    public NewsRepository transfer;
    /**
     * If cur was never set it is null, and loadFilteredNews then receives null.
     */
    public String cur;
    public ArrayList items;
    public Iterator items$iterator;
    public ArrayList groups;
    public int batch;
    public int limit;
    public Object result;
    public final NewsRepository owner;
    public int label;

    public PageChunksContinuation(NewsRepository newsrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = newsrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // Re-enters with the saved batch, limit and filter, the continuation last.
        return owner.loadFilteredNews(batch, limit, cur, this);
    }
}
