package app.ui;

/**
 * Contains no methods; implementing it changes no class behaviour.
 */
public interface FeatureToggleListener {}
