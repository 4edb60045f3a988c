package app.main;

/** Hilt's members injector of ProfileFragment, implemented by the fragment component. */
public interface ProfileFragmentInjector {
}
