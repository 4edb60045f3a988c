package reflect;

import java.util.List;
import java.util.Map;

/**
 * Reflective view of a callable: invocation, modifiers, parameters and return type.
 */
public interface FunctionInfo extends Annotated {
    Object call(Object... args);

    Object callBy(Map args);

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();

    List getParameters();

    Classifier getReturnType();

    List getTypeParameters();

    Visibility getVisibility();
}
