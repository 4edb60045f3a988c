/*
 * Keeps a boxed Integer and two ints across a suspension of MapsRepository.loadMapPage, with the
 * owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChunkSealContinuation extends ContinuationImpl {
    public MapsRepository savedOwner;
    public Integer firstNumber;
    public int firstInt;
    public int secondInt;
    public Object result;
    public int label;
    public final MapsRepository owner;

    public ChunkSealContinuation(MapsRepository mapsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mapsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // result is written before re-entry because the re-entered call receives this frame, not
        // obj.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadMapPage(0, null, 0, this);
    }
}
