/*
 * Describes a callable: call takes positional arguments and callBy takes a map of arguments. The
 * other methods report modifiers, parameters, type parameters, return type and visibility.
 */
package reflect;

import java.util.List;
import java.util.Map;
import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KVisibility;

public interface FunctionInfo extends KAnnotatedElement {
    Object call(Object... args);

    Object callBy(Map args);

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();

    List getParameters();

    Classifier getReturnType();

    List getTypeParameters();

    KVisibility getVisibility();
}
