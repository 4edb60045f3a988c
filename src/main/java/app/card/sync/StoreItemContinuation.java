package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for fetchCardField holding only the resume value and step.
 */
public final class StoreItemContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public StoreItemContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // The frame keeps no argument, so null is passed.
        return owner.fetchCardField(null, this);
    }
}
