/*
 * Suspension frame for CipurseCardService.purchaseOperation. It holds the service, a serial
 * string, a CardHelper and six int values across suspension. invokeSuspend calls purchaseOperation
 * with six zeros, a null and this frame.
 */
package app.card.sync;

import app.account.flow.CardHelper;
import app.api.ApiException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PurchaseOperationContinuation extends ContinuationImpl {
    public CipurseCardService repository;
    public String serial;
    public CardHelper token;
    public int cardId;
    public int rValue;
    public int secType;
    public int numSectors;
    public int totalLen;
    public int readerId;
    /**
     * result is typed Object because the resume outcome may be a plain value or a wrapped failure.
     */
    public Object result;
    public int label;
    public final CipurseCardService owner;

    public PurchaseOperationContinuation(CipurseCardService cipurseCardService, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cipurseCardService;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ApiException {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.purchaseOperation(0, 0, 0, 0, 0, 0, null, this);
    }
}
