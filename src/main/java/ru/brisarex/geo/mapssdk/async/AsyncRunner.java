package ru.brisarex.geo.mapssdk.async;

import p1.a_2;
import p1.l_2;

public interface AsyncRunner {

    /**
     * Runs [task] and calls [onResultReady] on success; otherwise calls [onError].
     */
    <T> void runAsync(a_2 task, l_2 onResultReady, l_2 onError);

    /**
     * Disposes any state related to this runner.
     */
    void dispose();

}
