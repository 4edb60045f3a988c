package app.ui;

/** Hilt's members injector of MapFragment, implemented by the fragment component. */
public interface MapFragmentInjector {
}
