/*
 * Suspension frame for the static VirtualCardRepository.syncCardImage, which takes the repository
 * first. The frame keeps a serial, two byte arrays, an offset and a retry count across suspension.
 */
package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UploadContinuation extends ContinuationImpl {
    public VirtualCardRepository service;
    public String cardSerial;
    public byte[] data;
    public byte[] body;
    public int offset;
    public int retry;
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public UploadContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // Every argument between the owner and this frame is null or zero.
        return VirtualCardRepository.syncCardImage(owner, null, 0, null, null, null, 0, 0, 0, 0, this);
    }
}
