package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps loadBanner's index across a suspension.
 */
public final class ReadCacheContinuation extends ContinuationImpl {
    public int index;
    public Object result;
    public int label;
    public final BannerRepository owner;

    public ReadCacheContinuation(BannerRepository bannerrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = bannerrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // Re-enters with the saved index, the continuation last.
        return owner.loadBanner(index, this);
    }
}
