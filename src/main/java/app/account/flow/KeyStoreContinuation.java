/*
 * Keeps two strings and a boxed Integer across a suspension of FavoriteCardsRepository.editCard,
 * with the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyStoreContinuation extends ContinuationImpl {
    public FavoriteCardsRepository savedOwner;
    public String firstString;
    /**
     * Boxed, so null is a possible value besides any int.
     */
    public Integer firstNumber;
    public String secondString;
    public Object result;
    public int label;
    public final FavoriteCardsRepository owner;

    public KeyStoreContinuation(FavoriteCardsRepository favoriteCardsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = favoriteCardsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.editCard(null, null, null, this);
    }
}
