package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Carries initCipher's state, including one saved string, across a suspension.
 */
public final class CipherInitContinuation extends ContinuationImpl {
    public CipherProvider savedOwner;
    public String firstString;
    public Object result;
    public int label;
    public final CipherProvider owner;

    public CipherInitContinuation(CipherProvider cipherProvider, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cipherProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks a resume; the low bits keep the step.
        this.label |= Integer.MIN_VALUE;
        return this.owner.initCipher(null, this);
    }
}
