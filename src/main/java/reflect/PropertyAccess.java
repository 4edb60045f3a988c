/*
 * Reads a property's value or its delegate for a given receiver, and exposes its Getter.
 */
package reflect;

import kotlin.jvm.functions.Function1;

public interface PropertyAccess extends PropertyModifiers, Function1 {
    Object get(Object receiver);

    Object getDelegate(Object receiver);

    Getter getGetter();
}
