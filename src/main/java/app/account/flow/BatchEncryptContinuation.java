/*
 * Keeps a List and an int across a suspension of TicketRequester.requestTickets, with the owner,
 * the resumed value and the label.
 */
package app.account.flow;

import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BatchEncryptContinuation extends ContinuationImpl {
    public TicketRequester savedOwner;
    public List list;
    public int firstInt;
    public Object result;
    public int label;
    public final TicketRequester owner;

    public BatchEncryptContinuation(TicketRequester ticketRequester, ContinuationImpl continuation) {
        super(continuation);
        this.owner = ticketRequester;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only bit 31 changes, so label 3 becomes 0x80000003 and the low bits still read 3.
        this.label |= Integer.MIN_VALUE;
        return this.owner.requestTickets(0, null, this);
    }
}
