/*
 * Saves one int for a suspended MapsRepository.loadMapsList call, with the owner, the resumed
 * value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkVerifyContinuation extends ContinuationImpl {
    public MapsRepository savedOwner;
    public int firstInt;
    public Object result;
    public int label;
    public final MapsRepository owner;

    public ChunkVerifyContinuation(MapsRepository mapsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mapsRepository;
    }

    /**
     * Re-enters loadMapsList with zero for the int and this frame; obj reaches the call only
     * through result.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadMapsList(0, this);
    }
}
