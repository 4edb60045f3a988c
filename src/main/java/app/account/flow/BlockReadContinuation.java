/*
 * Carries a kotlinx Mutex, a boxed and a plain int and a saved object across a suspension of
 * LoginService.login(int, ..., continuation).
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class BlockReadContinuation extends ContinuationImpl {
    public Object savedObject;
    public Integer firstNumber;
    /**
     * Kept in the frame so the same Mutex instance is at hand when the call resumes.
     */
    public Mutex mutex;
    public int firstInt;
    public Object result;
    public int label;
    public final LoginService owner;

    public BlockReadContinuation(LoginService loginService, ContinuationImpl continuation) {
        super(continuation);
        this.owner = loginService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.login(0, null, this);
    }
}
