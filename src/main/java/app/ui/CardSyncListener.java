/*
 * No methods are declared here, so implementing it costs nothing.
 */
package app.ui;

public interface CardSyncListener {}
