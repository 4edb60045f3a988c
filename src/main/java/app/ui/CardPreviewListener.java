/*
 * Empty interface, so implementers need to provide no methods at all.
 */
package app.ui;

public interface CardPreviewListener {}
