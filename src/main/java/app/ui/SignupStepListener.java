/*
 * Interface without members; implementers provide no methods.
 */
package app.ui;

public interface SignupStepListener {}
