package app.flow;

import app.internal.SystemProps;

public abstract class FlowDefaults {
    public static final int ZERO = 0;
    /**
     * Read once when the class loads; later property changes have no effect.
     */
    private static final int DEFAULT_CONCURRENCY = (int) SystemProps.systemProp(16, 1, Integer.MAX_VALUE, "kotlinx.coroutines.flow.defaultConcurrency");
}
