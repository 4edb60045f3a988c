package reflect;

import kotlin.jvm.functions.Function1;

/**
 * An accessor that can also be invoked as a one-argument function.
 */
public interface Getter extends Accessor, Function1 {
}
