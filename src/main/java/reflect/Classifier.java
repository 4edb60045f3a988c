package reflect;

/**
 * An annotated type, used as a function's return type.
 */
public interface Classifier extends Annotated {
    // This is a marker interface.
}
