package app.ui;

/**
 * Declares no members; implementing it adds no methods to provide.
 */
public interface MarkerContract03 {
}
