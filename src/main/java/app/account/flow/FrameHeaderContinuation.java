/*
 * Holds two ints and a string across a suspension of OperationRepository.getOperationsFiltered,
 * with the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FrameHeaderContinuation extends ContinuationImpl {
    public OperationRepository savedOwner;
    public String firstString;
    /**
     * Forwarded with secondInt and firstString on resume; like any Java field it reads 0 until it
     * is written.
     */
    public int firstInt;
    public int secondInt;
    public Object result;
    public int label;
    public final OperationRepository owner;

    public FrameHeaderContinuation(OperationRepository operationRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = operationRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters with the saved arguments, the continuation last.
        return this.owner.getOperationsFiltered(firstInt, secondInt, firstString, this);
    }
}
