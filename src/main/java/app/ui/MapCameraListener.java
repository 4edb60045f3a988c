package app.ui;

/**
 * No methods are declared; implementing it requires no code.
 */
public interface MapCameraListener {}
