package app.ui;

/**
 * Empty interface: there is nothing for implementors to provide.
 */
public interface MapLayerListener {}
