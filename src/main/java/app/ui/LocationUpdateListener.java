package app.ui;

/**
 * Declares nothing, so implementors supply no methods or fields.
 */
public interface LocationUpdateListener {}
