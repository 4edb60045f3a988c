/*
 * Empty interface with no members, so implementing it adds no methods.
 */
package app.main;

public interface CallbackMarker {
}
