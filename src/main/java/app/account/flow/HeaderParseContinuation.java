/*
 * Keeps one string for a suspended TripsRepository.loadTrips call, with the owner, the resumed
 * value and the label.
 */
package app.account.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HeaderParseContinuation extends ContinuationImpl {
    public TripsRepository savedOwner;
    public String firstString;
    public Object result;
    public int label;
    public final TripsRepository owner;

    public HeaderParseContinuation(TripsRepository tripsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = tripsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // result holds the Result-wrapped value the frame was resumed with, since loadTrips
        // receives only null and this frame.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadTrips(null, this);
    }
}
