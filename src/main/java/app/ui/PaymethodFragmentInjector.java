package app.ui;

/** Hilt's members injector of PaymethodFragment, implemented by the fragment component. */
public interface PaymethodFragmentInjector {
}
