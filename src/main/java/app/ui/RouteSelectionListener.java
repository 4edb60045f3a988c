/*
 * Empty interface; an implementing class gains only the type.
 */
package app.ui;

public interface RouteSelectionListener {}
