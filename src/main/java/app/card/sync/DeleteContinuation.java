/*
 * Suspension frame for VirtualCardRepository.loadCardProfiles, which takes only a continuation.
 * invokeSuspend passes this same frame back, so the call continues with its saved state.
 */
package app.card.sync;

import app.api.ApiException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteContinuation extends ContinuationImpl {
    /**
     * key is an Object slot that invokeSuspend does not read.
     */
    public Object key;
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public DeleteContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.loadCardProfiles(this);
    }
}
