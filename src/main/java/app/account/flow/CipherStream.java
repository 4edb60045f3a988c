package app.account.flow;

/**
 * Declares no members, so implementing it adds a type and no behavior.
 */
public interface CipherStream {
}
