/*
 * Abstract Dispatcher2 base with a default kind of 0, the same kind ThreadPoolDispatcher gives its
 * tasks.
 */
package dispatch;

import kotlin.collections.ArrayDeque;

public abstract class DispatchDefaults implements Dispatcher2 {
    public static final int DEFAULT_KIND;

    static {
        DEFAULT_KIND = 0;
        new ArrayDeque();
    }
}
