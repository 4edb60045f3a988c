package ru.brisarex.geo.mapssdk.async;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public interface AsyncRunner {

    /**
     * Runs [task] and calls [onResultReady] on success; otherwise calls [onError].
     */
    <T> void runAsync(Function0<T> task, Function1<? super T, Unit> onResultReady, Function1<? super Exception, Unit> onError);

    /**
     * Disposes any state related to this runner.
     */
    void dispose();

}
