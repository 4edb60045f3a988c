/*
 * Contract for pushing MapLocation updates to a listener and MapError values to an error listener.
 */
package ru.brisarex.geo.data;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface LocationSource {

    void activate(Function1<? super MapLocation, Unit> listener);

    void deactivate();

    void setMapErrorListener(Function1<? super MapError, Unit> listener);

    void activate();

}
