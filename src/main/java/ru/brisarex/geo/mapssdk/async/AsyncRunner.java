package ru.brisarex.geo.mapssdk.async;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface AsyncRunner {

    /**
     * Runs [task] and calls [onResultReady] on success; otherwise calls [onError].
     */
    <T> void runAsync(Function0 task, Function1 onResultReady, Function1 onError);

    /**
     * Disposes any state related to this runner.
     */
    void dispose();

}
