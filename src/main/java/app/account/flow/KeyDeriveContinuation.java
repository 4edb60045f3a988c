/*
 * Saves one int for a suspended FaqFetcher.loadFaq call, with the owner, the resumed value and the
 * label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyDeriveContinuation extends ContinuationImpl {
    public FaqFetcher savedOwner;
    public int firstInt;
    public Object result;
    public int label;
    public final FaqFetcher owner;

    public KeyDeriveContinuation(FaqFetcher faqFetcher, ContinuationImpl continuation) {
        super(continuation);
        this.owner = faqFetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Zero goes in the int position, and the call's return, a value or the suspension marker,
        // goes back to the resumer.
        return this.owner.loadFaq(0, this);
    }
}
