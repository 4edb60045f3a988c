/*
 * Holds a kotlinx Mutex, a boolean and a saved object across a suspension of
 * LoginGatedSessionHelper.checkSession, with the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class KeyRotateContinuation extends ContinuationImpl {
    public Object savedObject;
    public Mutex mutex;
    public boolean flag;
    public Object result;
    public int label;
    public final LoginGatedSessionHelper owner;

    public KeyRotateContinuation(LoginGatedSessionHelper loginGatedSessionHelper, ContinuationImpl continuation) {
        super(continuation);
        this.owner = loginGatedSessionHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The literal false fills the boolean parameter; the saved flag field is not what is
        // passed here.
        return this.owner.checkSession(false, this);
    }
}
