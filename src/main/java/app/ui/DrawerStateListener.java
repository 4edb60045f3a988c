package app.ui;

/**
 * An interface with no declared members at all.
 */
public interface DrawerStateListener {}
