/*
 * A property accessor that can also be called with one argument through Function1.
 */
package reflect;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public interface Getter extends KProperty.Accessor, Function1 {
}
