package app.ui;

/**
 * An empty interface with no methods, constants or default bodies.
 */
public interface MarkerSelectionListener {}
