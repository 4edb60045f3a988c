package app.ui;

/** Hilt's members injector of WebViewFragment, implemented by the fragment component. */
public interface WebViewFragmentInjector {
}
