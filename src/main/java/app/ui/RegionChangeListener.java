/*
 * Declares nothing, so implementers need not provide any method.
 */
package app.ui;

public interface RegionChangeListener {}
