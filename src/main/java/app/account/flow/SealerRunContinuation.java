/*
 * Keeps a suspended CryptoSource.loadPaymethods call, saving only the owner, the resumed value and
 * the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SealerRunContinuation extends ContinuationImpl {
    public CryptoSource savedOwner;
    public Object result;
    public int label;
    public final CryptoSource owner;

    public SealerRunContinuation(CryptoSource cryptoSource, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cryptoSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // A label of 0 becomes Integer.MIN_VALUE, which is -2147483648.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadPaymethods(this);
    }
}
