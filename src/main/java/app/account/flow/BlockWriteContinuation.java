/*
 * Keeps a Mutex and a saved object for the one-argument LoginService.login overload, with the
 * resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class BlockWriteContinuation extends ContinuationImpl {
    public Object savedObject;
    public Mutex mutex;
    public Object result;
    public int label;
    public final LoginService owner;

    public BlockWriteContinuation(LoginService loginService, ContinuationImpl continuation) {
        super(continuation);
        this.owner = loginService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Calls the overload taking only a continuation, not the login(int, ..., continuation)
        // used by BlockReadContinuation.
        return this.owner.login(this);
    }
}
