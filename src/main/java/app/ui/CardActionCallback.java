/*
 * Interface without members; implementing it adds a type and no behavior.
 */
package app.ui;

public interface CardActionCallback {}
