/*
 * Suspension frame for VirtualCardRepository.purchase. Its fields span a repository, a command
 * string, a VirtualCard, a byte array and several int counters. invokeSuspend reads none of them
 * and re-enters purchase with nulls, zeros and this frame.
 */
package app.card.sync;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import ru.cyvezo.transport.virtualcard.VirtualCard;

public final class DecryptContinuation extends ContinuationImpl {
    public VirtualCardRepository service;
    public String cmd;
    public VirtualCard pos;
    public byte[] data;
    public int offset;
    public int count;
    public int sector;
    public int block;
    public int retries;
    public int flags;
    public Object result;
    public int label;
    /**
     * owner is final and fixed at construction, while service is a plain field that may be
     * reassigned or left null.
     */
    public final VirtualCardRepository owner;

    public DecryptContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) /* throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException */ {
        // obj is the outcome handed in when the awaited step resumes this frame, and it is stored
        // before the call.
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // The eight arguments before the frame are a null, six zeros and a null. purchase returns
        // either a value or the suspension marker, and that value goes straight back to the
        // ContinuationImpl resume loop.
        return owner.purchase(null, 0, 0, 0, 0, 0, 0, null, this);
    }
}
