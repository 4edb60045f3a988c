/*
 * Suspension frame for CipurseCardService.syncCard. It holds a service, a CardHelper, several ints
 * and a byte array across suspension, but invokeSuspend reads none of them and passes four zeros
 * and this frame to syncCard.
 */
package app.card.sync;

import app.account.flow.CardHelper;
import app.api.ApiException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DecodeBytesContinuation extends ContinuationImpl {
    public CipurseCardService repository;
    public CardHelper token;
    /**
     * slot is a boxed Integer, so it can be null, which the int fields cannot.
     */
    public Integer slot;
    public int sector;
    public int index;
    public int rValue;
    public Object result;
    public int label;
    public byte[] data;
    public final CipurseCardService owner;

    public DecodeBytesContinuation(CipurseCardService cipurseCardService, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cipurseCardService;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.syncCard(0, 0, 0, 0, this);
    }
}
