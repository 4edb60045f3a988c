/*
 * Keeps an int and a string across a suspension of TicketRequester.requestTicket, with the owner,
 * the resumed value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RecordOpenContinuation extends ContinuationImpl {
    public TicketRequester savedOwner;
    /**
     * Sent as the second argument on re-entry, and null if it was never written, as with any Java
     * reference field.
     */
    public String firstString;
    /**
     * Sent first on re-entry, and zero if it was never written.
     */
    public int firstInt;
    public Object result;
    public int label;
    public final TicketRequester owner;

    public RecordOpenContinuation(TicketRequester ticketRequester, ContinuationImpl continuation) {
        super(continuation);
        this.owner = ticketRequester;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-enters with the saved arguments, the continuation last.
        return this.owner.requestTicket(firstInt, firstString, this);
    }
}
