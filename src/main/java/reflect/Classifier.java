package reflect;

import kotlin.reflect.KAnnotatedElement;

/**
 * An annotated type, used as a function's return type.
 */
public interface Classifier extends KAnnotatedElement {
    // This is a marker interface.
}
