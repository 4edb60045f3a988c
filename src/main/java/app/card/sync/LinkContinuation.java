/*
 * Suspension frame for VirtualCardRepository.getIssueUrl. Each resume stores the outcome, marks
 * the label and re-enters getIssueUrl with two zeros, a null and this frame.
 */
package app.card.sync;

import app.api.ApiException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LinkContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public LinkContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.getIssueUrl(0, 0, null, this);
    }
}
