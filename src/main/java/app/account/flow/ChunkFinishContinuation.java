/*
 * Holds a boxed Integer and an int across a suspension of MapsRepository.loadMapsPage, with the
 * owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkFinishContinuation extends ContinuationImpl {
    public MapsRepository savedOwner;
    /**
     * Boxed, so unlike firstInt it can also be null.
     */
    public Integer firstNumber;
    public int firstInt;
    public Object result;
    public int label;
    public final MapsRepository owner;

    public ChunkFinishContinuation(MapsRepository mapsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mapsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadMapsPage(0, null, this);
    }
}
