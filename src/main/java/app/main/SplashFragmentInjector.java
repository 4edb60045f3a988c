package app.main;

/** Hilt's members injector of SplashFragment, implemented by the fragment component. */
public interface SplashFragmentInjector {
}
