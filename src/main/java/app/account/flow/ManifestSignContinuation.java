/*
 * Keeps a suspended BannersRepository.loadBannersList call, which needs only the owner, the
 * resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ManifestSignContinuation extends ContinuationImpl {
    public BannersRepository savedOwner;
    public Object result;
    public int label;
    public final BannersRepository owner;

    /**
     * Both constructor arguments are kept: ContinuationImpl holds the completion and owner holds
     * the repository.
     */
    public ManifestSignContinuation(BannersRepository bannersRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = bannersRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadBannersList(this);
    }
}
