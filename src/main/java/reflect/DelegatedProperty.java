/*
 * A property description that can also be invoked as a two-argument function.
 */
package reflect;

import kotlin.jvm.functions.Function2;

public interface DelegatedProperty extends PropertyModifiers, Function2 {
}
