/*
 * Contract to start sending values to an untyped listener, and to stop.
 */
package ru.brisarex.geo.data;

import kotlin.jvm.functions.Function1;

public interface OrientationSource {

    void activate(Function1 listener);

    void deactivate();

}
