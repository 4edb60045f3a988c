/*
 * Interface with no members and therefore no obligations.
 */
package app.ui;

public interface RouteOverlayListener {}
