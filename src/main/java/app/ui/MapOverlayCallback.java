package app.ui;

/**
 * Empty interface; implementors take on no methods or constants.
 */
public interface MapOverlayCallback {}
