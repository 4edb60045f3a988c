/*
 * Holds one string across a suspension of FavoriteCardsRepository.removeCard, together with the
 * owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BatchDecryptContinuation extends ContinuationImpl {
    public FavoriteCardsRepository savedOwner;
    public String firstString;
    public Object result;
    public int label;
    public final FavoriteCardsRepository owner;

    public BatchDecryptContinuation(FavoriteCardsRepository favoriteCardsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = favoriteCardsRepository;
    }

    /**
     * invokeSuspend records obj in result, then re-enters removeCard with a null first argument
     * and this frame.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.removeCard(null, this);
    }
}
