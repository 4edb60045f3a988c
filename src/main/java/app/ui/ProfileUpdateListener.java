/*
 * Empty interface; implementing it adds no required methods.
 */
package app.ui;

public interface ProfileUpdateListener {}
