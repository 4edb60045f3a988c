/*
 * Carries four strings and a byte array across a suspension of CryptoRepository.send, with the
 * owner, the resumed value and the label.
 */
package app.account.flow;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DigestComputeContinuation extends ContinuationImpl {
    public CryptoRepository savedOwner;
    public String firstString;
    public String secondString;
    public String thirdString;
    public String fourthString;
    public byte[] bytes;
    public Object result;
    public int label;
    public final CryptoRepository owner;

    public DigestComputeContinuation(CryptoRepository cryptoRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = cryptoRepository;
    }

    /**
     * Re-enters send with this frame and null for all five other arguments, so the resumed value
     * is there only through result.
     */
    @Override
    public final Object invokeSuspend(Object obj) /* throws NoSuchAlgorithmException, NoSuchProviderException */ {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.send(null, null, null, null, null, this);
    }
}
