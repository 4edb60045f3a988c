/*
 * Suspension frame for VirtualCardRepository.deriveCardKey. It keeps a tag string across
 * suspension, and on each resume it re-enters deriveCardKey with two nulls and this frame.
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

public final class SendPayloadContinuation extends ContinuationImpl {
    /**
     * tag is the only state field besides the outcome and label, and it stays null until set.
     */
    public String tag;
    public Object result;
    public int label;
    public final VirtualCardRepository owner;

    public SendPayloadContinuation(VirtualCardRepository virtualcardrepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = virtualcardrepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) /* throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException */ {
        // obj may be a normal value or a failure of the awaited step. It is kept in result before
        // the call so the outcome stays with the frame.
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        // Whatever deriveCardKey returns, including the suspension marker, goes straight back to
        // the caller.
        return owner.deriveCardKey(null, null, this);
    }
}
