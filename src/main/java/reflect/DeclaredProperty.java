/*
 * Combines PropertyAccess value reads with the const and lateinit flags.
 */
package reflect;

public interface DeclaredProperty extends PropertyAccess, PropertyModifiers {
}
