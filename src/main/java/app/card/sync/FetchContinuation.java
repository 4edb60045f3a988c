/*
 * Suspension frame for AuthGateway.submitCode. The gateway is kept in fetcher, and each resume
 * re-enters submitCode with a zero, a null and this frame.
 */
package app.card.sync;

import app.api.ApiException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final AuthGateway fetcher;

    public FetchContinuation(AuthGateway authgateway, ContinuationImpl continuation) {
        super(continuation);
        this.fetcher = authgateway;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return fetcher.submitCode(0, null, this);
    }
}
