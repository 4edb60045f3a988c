/*
 * Adds external, infix, inline and operator queries to FunctionInfo and makes the type a
 * kotlin.Function.
 */
package reflect;

import kotlin.Function;

public interface FunctionDescriptor extends FunctionInfo, Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
