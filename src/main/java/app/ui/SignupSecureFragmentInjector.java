package app.ui;

/** Hilt's members injector of SignupSecureFragment, implemented by the fragment component. */
public interface SignupSecureFragmentInjector {
}
