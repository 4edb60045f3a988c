/*
 * Adds const and lateinit flags to the callable description in FunctionInfo.
 */
package reflect;

public interface PropertyModifiers extends FunctionInfo {
    boolean isConst();

    boolean isLateinit();
}
