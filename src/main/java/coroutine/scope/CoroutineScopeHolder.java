package coroutine.scope;

import E1.O_2;
import E1.U;
import E1.a0_2;

import d1.v_2;

import java.util.LinkedHashMap;

public abstract class CoroutineScopeHolder {
    public static final O_2 scope;

    static {
        // The scope is built once at class load; the maps below are created and dropped.
        a0_2 state = U.c(v_2.c);
        scope = new O_2(state);
        new LinkedHashMap<>();
        new LinkedHashMap<>();
        new LinkedHashMap<>();
        new LinkedHashMap<>();
    }
}
