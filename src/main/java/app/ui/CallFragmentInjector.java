package app.ui;

/** Hilt's members injector of CallFragment, implemented by the fragment component. */
public interface CallFragmentInjector {
}
