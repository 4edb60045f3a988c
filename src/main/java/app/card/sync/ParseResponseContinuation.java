/*
 * Suspension frame for the static CipurseCardService.fetchCardKey, which takes the service first.
 * Each resume stores the outcome and re-enters it with the owner, a null and this frame.
 */
package app.card.sync;

import app.api.ApiException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ParseResponseContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final CipurseCardService owner;

    public ParseResponseContinuation(CipurseCardService cipurseCardService, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cipurseCardService;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return CipurseCardService.fetchCardKey(owner, null, this);
    }
}
