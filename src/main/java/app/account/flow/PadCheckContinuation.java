/*
 * Keeps two ints across a suspension of MapsRepository.loadMap, with the owner, the resumed value
 * and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PadCheckContinuation extends ContinuationImpl {
    public MapsRepository savedOwner;
    public int firstInt;
    public int secondInt;
    public Object result;
    public int label;
    public final MapsRepository owner;

    public PadCheckContinuation(MapsRepository mapsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mapsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Two zeros fill the int parameters, and this frame is the only link between the call and
        // the earlier one.
        return this.owner.loadMap(0, 0, this);
    }
}
