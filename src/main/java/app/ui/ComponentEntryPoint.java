package app.ui;

/** Hilt's members injector of TransportFragment, implemented by the fragment component. */
public interface ComponentEntryPoint {
}
