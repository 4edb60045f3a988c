/*
 * Carries a suspended CryptoRepository.loadSubjects call, which needs no saved arguments beyond
 * the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionResumeContinuation extends ContinuationImpl {
    public CryptoRepository savedOwner;
    public Object result;
    public int label;
    public final CryptoRepository owner;

    public SessionResumeContinuation(CryptoRepository cryptoRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cryptoRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters loadSubjects with this frame as the only argument.
        return this.owner.loadSubjects(this);
    }
}
