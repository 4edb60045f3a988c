/*
 * An empty interface with no methods, so it declares no contract.
 */
package app.card.sync;

public interface SyncListener {}
