package app.ui;

/** Hilt's members injector of SignupProfileFragment, implemented by the fragment component. */
public interface SignupProfileFragmentInjector {
}
