/*
 * Holds a zero constant and a flow concurrency read from a system property, default 16, bounded
 * from 1 to Integer.MAX_VALUE.
 */
package app.flow;

import kotlinx.coroutines.internal.SystemPropsKt;

public abstract class FlowDefaults {
    public static final int ZERO = 0;
    private static final int DEFAULT_CONCURRENCY = SystemPropsKt.systemProp("kotlinx.coroutines.flow.defaultConcurrency", 16, 1, Integer.MAX_VALUE);
}
