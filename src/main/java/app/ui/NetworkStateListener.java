package app.ui;

/**
 * Nothing is declared here, so implementors override no methods.
 */
public interface NetworkStateListener {}
