package reflect;

import stdlib.LazyMarker;

/**
 * Adds modifiers that apply only to functions; isSuspend keeps its inherited meaning.
 */
public interface FunctionDescriptor extends FunctionInfo, LazyMarker {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
