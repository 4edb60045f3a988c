/*
 * Suspension frame for the static MifareCardRepository.sign, which takes the repository first.
 * Each resume re-enters sign with the owner, two nulls, two zeros and this frame.
 */
package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SignatureContinuation extends ContinuationImpl {
    public MifareCardRepository repository;
    /**
     * data and offset survive across suspension, but invokeSuspend does not read them.
     */
    public byte[] data;
    public int offset;
    public Object result;
    public int label;
    public final MifareCardRepository owner;

    public SignatureContinuation(MifareCardRepository mifarecardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mifarecardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return MifareCardRepository.sign(owner, null, null, 0, 0, this);
    }
}
