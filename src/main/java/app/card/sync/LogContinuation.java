/*
 * Suspension frame for MifareCardRepository.loadSectorKey. It keeps a repository and a sector
 * number, and each resume re-enters loadSectorKey with a zero, a null, a zero and this frame.
 */
package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LogContinuation extends ContinuationImpl {
    public MifareCardRepository repository;
    public int sector;
    public Object result;
    public int label;
    public final MifareCardRepository owner;

    public LogContinuation(MifareCardRepository mifarecardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mifarecardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.loadSectorKey(0, null, 0, this);
    }
}
