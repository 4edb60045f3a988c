/*
 * Creates, once when the class loads, a MutableStateFlow that starts as an empty map, and wraps it
 * in the shared static O_2 instance.
 */
package coroutine.scope;

import E1.O_2;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;

public abstract class CoroutineScopeHolder {
    public static final O_2 scope;

    static {
        MutableStateFlow state = StateFlowKt.MutableStateFlow(MapsKt.emptyMap());
        scope = new O_2(state);
        new LinkedHashMap<>();
        new LinkedHashMap<>();
        new LinkedHashMap<>();
        new LinkedHashMap<>();
    }
}
