package ru.brisarex.geo.data;

import p1.l_2;

/**
 * A source is started with activate and stopped with deactivate.
 */
public interface OrientationSource {

    void activate(l_2 listener);

    void deactivate();

}
