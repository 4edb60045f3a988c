/*
 * Saves one int for a suspended BannersRepository.loadBanner call, with the owner, the resumed
 * value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ManifestLoadContinuation extends ContinuationImpl {
    public BannersRepository savedOwner;
    public int firstInt;
    public Object result;
    public int label;
    public final BannersRepository owner;

    public ManifestLoadContinuation(BannersRepository bannersRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = bannersRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Written before the call, because loadBanner receives zero and this frame but not obj.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadBanner(0, this);
    }
}
