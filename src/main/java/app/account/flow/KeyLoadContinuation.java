/*
 * Carries a suspended ServicesRepository.fetchServices call, which takes no arguments, so it keeps
 * just the owner, the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyLoadContinuation extends ContinuationImpl {
    public ServicesRepository savedOwner;
    public Object result;
    public int label;
    public final ServicesRepository owner;

    public KeyLoadContinuation(ServicesRepository servicesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = servicesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // A fresh frame has label 0, and after this line it is -2147483648.
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchServices(this);
    }
}
