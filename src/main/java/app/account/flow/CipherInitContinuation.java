/*
 * Holds one string across a suspension of InfoHelperImpl.fetchAbout, together with the owner, the
 * resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import services.InfoHelperImpl;

public final class CipherInitContinuation extends ContinuationImpl {
    public InfoHelperImpl savedOwner;
    public String firstString;
    public Object result;
    public int label;
    public final InfoHelperImpl owner;

    /**
     * Binds the InfoHelperImpl whose fetchAbout is re-entered on resume; owner never changes after
     * this.
     */
    public CipherInitContinuation(InfoHelperImpl cipherProvider, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cipherProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchAbout(null, this);
    }
}
