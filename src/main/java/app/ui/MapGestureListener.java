package app.ui;

/**
 * No members are declared; implementing it requires no code.
 */
public interface MapGestureListener {}
