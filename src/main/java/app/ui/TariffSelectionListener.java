/*
 * Declares no methods, so implementing it is free.
 */
package app.ui;

public interface TariffSelectionListener {}
