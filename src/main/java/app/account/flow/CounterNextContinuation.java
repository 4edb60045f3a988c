/*
 * Keeps one int for a suspended OperationRepository.getOperation call, alongside the owner, the
 * resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CounterNextContinuation extends ContinuationImpl {
    public OperationRepository savedOwner;
    public int firstInt;
    public Object result;
    public int label;
    public final OperationRepository owner;

    public CounterNextContinuation(OperationRepository operationRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = operationRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Passes zero for the int and this frame, and returns whatever getOperation returns.
        return this.owner.getOperation(0, this);
    }
}
