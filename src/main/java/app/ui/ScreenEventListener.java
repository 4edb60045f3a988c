/*
 * Empty interface; implementing it requires nothing.
 */
package app.ui;

public interface ScreenEventListener {}
