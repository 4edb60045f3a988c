/*
 * Carries a suspended FaqFetcher.loadFaqList call with no saved arguments beyond the owner, the
 * resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyWrapContinuation extends ContinuationImpl {
    public FaqFetcher savedOwner;
    public Object result;
    public int label;
    public final FaqFetcher owner;

    public KeyWrapContinuation(FaqFetcher faqFetcher, ContinuationImpl continuation) {
        super(continuation);
        this.owner = faqFetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Unlike loadFaq in KeyDeriveContinuation, this call takes no int.
        return this.owner.loadFaqList(this);
    }
}
