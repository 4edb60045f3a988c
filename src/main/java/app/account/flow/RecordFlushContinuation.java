/*
 * Carries a suspended FavoriteCardsRepository.loadCards call, which has no arguments and keeps
 * just the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RecordFlushContinuation extends ContinuationImpl {
    public FavoriteCardsRepository savedOwner;
    public Object result;
    public int label;
    public final FavoriteCardsRepository owner;

    public RecordFlushContinuation(FavoriteCardsRepository favoriteCardsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = favoriteCardsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Returns loadCards's Object to the resumer as is, whether it is a value or the suspension
        // marker.
        return this.owner.loadCards(this);
    }
}
