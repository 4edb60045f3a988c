/*
 * Suspension frame for VirtualCardRepository.refreshCardStatus. It keeps an ApiResponse, a
 * Serializable card, a byte array, a match count and a flag across suspension. Each resume
 * re-enters refreshCardStatus with a null and this frame.
 */
package app.card.sync;

import java.io.Serializable;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import ru.cyvezo.transport.api.models.ApiResponse;

public final class ResponseContinuation extends ContinuationImpl {
    public VirtualCardRepository service;
    public String tag;
    public ApiResponse unlock;
    public Serializable card;
    public byte[] data;
    public int match;
    /**
     * enabled is a primitive boolean, so it reads false until set.
     */
    public boolean enabled;
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public ResponseContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.refreshCardStatus(null, this);
    }
}
