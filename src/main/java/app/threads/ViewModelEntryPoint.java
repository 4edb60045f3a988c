package app.threads;

/** Entry point of a Hilt activity into its activity component, for the default view-model factory. */
public interface ViewModelEntryPoint {
}
