/*
 * Suspension frame for the static CipurseCardService.fetchCardState. invokeSuspend re-enters it
 * with the owner service as the first argument, then a null, a zero and this frame.
 */
package app.card.sync;

import app.account.flow.CardHelper;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EncodeRecordsContinuation extends ContinuationImpl {
    public CipurseCardService repository;
    public CardHelper token;
    /**
     * payload and offset are kept across suspension, but invokeSuspend itself does not read them.
     */
    public byte[] payload;
    public int offset;
    public Object result;
    public int label;
    public final CipurseCardService owner;

    public EncodeRecordsContinuation(CipurseCardService cipurseCardService, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cipurseCardService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return CipurseCardService.fetchCardState(owner, null, 0, this);
    }
}
