/*
 * Saves two ints across a suspension of OperationRepository.getOperations, with the owner, the
 * resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CounterAdvanceContinuation extends ContinuationImpl {
    public OperationRepository savedOwner;
    public int firstInt;
    public int secondInt;
    public Object result;
    public int label;
    public final OperationRepository owner;

    public CounterAdvanceContinuation(OperationRepository operationRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = operationRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is OR-ed in, not assigned, so a repeated resume leaves label as it is:
        // 0x80000001 | MIN_VALUE is still 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getOperations(0, 0, this);
    }
}
