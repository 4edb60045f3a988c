package app.ui;

/** Hilt's members injector of WebPageFragment, implemented by the fragment component. */
public interface WebPageFragmentInjector {
}
