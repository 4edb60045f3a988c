/*
 * Saves a string and an int for a suspended CryptoSource.submit call, with the owner, the resumed
 * value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CounterSyncContinuation extends ContinuationImpl {
    public CryptoSource savedOwner;
    public String firstString;
    public int firstInt;
    public Object result;
    public int label;
    public final CryptoSource owner;

    public CounterSyncContinuation(CryptoSource cryptoSource, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cryptoSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Both this write and the one to result come before the call, which receives only this
        // frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.submit(0, null, this);
    }
}
