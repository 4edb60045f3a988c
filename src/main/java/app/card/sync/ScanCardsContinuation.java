package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps fetchFaq's index while the call is suspended.
 */
public final class ScanCardsContinuation extends ContinuationImpl {
    public int index;
    public Object result;
    public int label;
    public final FaqRepository owner;

    public ScanCardsContinuation(FaqRepository faqrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = faqrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // Re-enters with the saved index, the continuation last.
        return owner.fetchFaq(index, this);
    }
}
