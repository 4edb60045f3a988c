package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for hasTags; only the resume value and step are kept.
 */
public final class HasTagsContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MapRepositoryImpl owner;

    public HasTagsContinuation(MapRepositoryImpl mapRepositoryImpl, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mapRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // The frame keeps no argument, so zero and null are passed.
        return owner.hasTags(0, null, this);
    }
}
