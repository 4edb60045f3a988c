package app.ui;

/** Hilt's members injector of SignupRegionFragment, implemented by the fragment component. */
public interface SignupRegionFragmentInjector {
}
