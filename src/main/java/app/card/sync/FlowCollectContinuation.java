/*
 * Suspension frame for TicketCache.getTicketUrl, which takes only a continuation. On resume the
 * outcome is stored and getTicketUrl is called again with this frame.
 */
package app.card.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowCollectContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final TicketCache owner;

    public FlowCollectContinuation(TicketCache ticketcache, ContinuationImpl continuation) {
        super(continuation);
        this.owner = ticketcache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit flags a resumed call
        label |= 0x80000000;
        return owner.getTicketUrl(this);
    }
}
