/*
 * Suspension frame for the static MifareCardRepository.writeBlocks. It keeps a card, a salt and
 * several ints across suspension, and it re-enters writeBlocks with the owner, five zeros and this
 * frame.
 */
package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WriteBlocksContinuation extends ContinuationImpl {
    public MifareCardRepository repository;
    public Object card;
    public byte[] salt;
    /**
     * Here result is an int, so the resume outcome is stored in result2 instead.
     */
    public int result;
    public int serial;
    public int count;
    public int total;
    public int offset;
    public Object result2;
    public int label;
    public final MifareCardRepository owner;

    public WriteBlocksContinuation(MifareCardRepository mifarecardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mifarecardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result2 = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return MifareCardRepository.writeBlocks(owner, 0, 0, 0, 0, 0, this);
    }
}
