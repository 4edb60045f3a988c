/*
 * Suspension frame for VirtualCardRepository.issueCard. It keeps a repository and a tag string
 * across suspension, and each resume stores the outcome, marks the label and re-enters issueCard
 * with a null and this frame.
 */
package app.card.sync;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SendContinuation extends ContinuationImpl {
    public VirtualCardRepository service;
    public String tag;
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public SendContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) /* throws IOException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, CertificateException */ {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // The value from issueCard, possibly the suspension marker, is returned as is to the
        // ContinuationImpl machinery.
        return owner.issueCard(null, this);
    }
}
