/*
 * Suspension frame for the static CipurseCardService.fetchCardOptions, which takes the service
 * first. invokeSuspend re-enters it with the owner, a null, a zero and this frame.
 */
package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DecodeMapContinuation extends ContinuationImpl {
    public Object payload;
    public Object bytes;
    public Object result;
    public int label;
    public Object map;
    public int length;
    public int count;
    /**
     * width and height are boxed Integers and may be null, while the other counters are plain
     * ints.
     */
    public Integer width;
    public Integer height;
    public final CipurseCardService owner;

    public DecodeMapContinuation(CipurseCardService cipurseCardService, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cipurseCardService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return CipurseCardService.fetchCardOptions(owner, null, 0, this);
    }
}
