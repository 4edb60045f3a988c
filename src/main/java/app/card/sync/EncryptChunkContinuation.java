package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps getCardOptions's iv, password and length across suspensions.
 */
public final class EncryptChunkContinuation extends ContinuationImpl {
    public VirtualCardRepository service;
    public byte[] iv;
    public byte[] password;
    public Object result;
    public int label;
    public int length;
    public final VirtualCardRepository owner;

    public EncryptChunkContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // The saved fields do not map onto the three arrays, so nulls and zero are passed.
        return owner.getCardOptions(null, null, null, 0, this);
    }
}
