package app.ui;

/** Hilt's members injector of CardReadFragment, implemented by the fragment component. */
public interface FragmentComponentEntryPoint {
}
