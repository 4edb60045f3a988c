/*
 * Suspension frame for VirtualCardRepository.syncGlobalCards, which takes only the continuation.
 * The frame also keeps an iterator and a string across suspension points.
 */
package app.card.sync;

import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ListUpdatesContinuation extends ContinuationImpl {
    public VirtualCardRepository service;
    /**
     * The iterator object keeps its own position, so a resumed run can go on stepping from where
     * it stopped.
     */
    public Iterator tag$iterator;
    public String salt;
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public ListUpdatesContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.syncGlobalCards(this);
    }
}
