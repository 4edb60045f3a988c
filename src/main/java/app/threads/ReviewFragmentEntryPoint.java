package app.threads;

/** Entry point of a Hilt fragment into its fragment component, for the default view-model factory. */
public interface ReviewFragmentEntryPoint {
}
