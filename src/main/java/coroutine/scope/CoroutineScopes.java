/*
 * Aliases CoroutineScopeHolder.scope, so both names refer to one O_2 instance.
 */
package coroutine.scope;

import E1.O_2;

public abstract class CoroutineScopes {
    public static final O_2 appScope = CoroutineScopeHolder.scope;
}
