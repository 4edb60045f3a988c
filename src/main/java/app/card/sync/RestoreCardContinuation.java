/*
 * Suspension frame for VirtualCardRepository.restoreCard. It keeps a source repository, a source
 * serial and a target id across suspension, and it re-enters restoreCard with two nulls and this
 * frame on each resume.
 */
package app.card.sync;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RestoreCardContinuation extends ContinuationImpl {
    public VirtualCardRepository sourceService;
    public String sourceSerial;
    /**
     * targetId is boxed, so it can hold null, which an int field could not.
     */
    public Integer targetId;
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public RestoreCardContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) /* throws IOException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, CertificateException */ {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // restoreCard's return value, a result or the suspension marker, is passed back unchanged.
        return owner.restoreCard(null, null, this);
    }
}
