package app.ui;

/**
 * Empty interface; implementing it imposes no methods.
 */
public interface PermissionResultListener {}
