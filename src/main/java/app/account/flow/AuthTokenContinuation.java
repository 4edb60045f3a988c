/*
 * Saves two strings across a suspension of ProfileFieldRepository.updateStringField, along with
 * the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthTokenContinuation extends ContinuationImpl {
    public ProfileFieldRepository savedOwner;
    public String firstString;
    public String secondString;
    public Object result;
    public int label;
    public final ProfileFieldRepository owner;

    /**
     * The wrapped continuation goes to ContinuationImpl as the completion; owner is fixed here for
     * the life of the frame.
     */
    public AuthTokenContinuation(ProfileFieldRepository profileFieldRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = profileFieldRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateStringField(null, null, this);
    }
}
