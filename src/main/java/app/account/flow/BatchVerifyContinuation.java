/*
 * Saves the List argument of a suspended FavoriteCardsRepository.reorderCards call, with the
 * owner, the resumed value and the label.
 */
package app.account.flow;

import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BatchVerifyContinuation extends ContinuationImpl {
    public FavoriteCardsRepository savedOwner;
    public List list;
    public Object result;
    public int label;
    public final FavoriteCardsRepository owner;

    public BatchVerifyContinuation(FavoriteCardsRepository favoriteCardsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = favoriteCardsRepository;
    }

    /**
     * Resumes by calling reorderCards with null for the list and this frame; the returned Object
     * is passed back unchanged.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.reorderCards(null, this);
    }
}
