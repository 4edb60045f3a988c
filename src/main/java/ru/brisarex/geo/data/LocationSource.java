package ru.brisarex.geo.data;

import p1.l_2;

/**
 * A source is started with one of the activate overloads and stopped with deactivate.
 */
public interface LocationSource {

    void activate(l_2 listener);

    void deactivate();

    void setMapErrorListener(l_2 listener);

    void activate();

}
