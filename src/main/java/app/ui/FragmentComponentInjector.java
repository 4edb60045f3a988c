package app.ui;

/** Hilt's members injector of InjectedFragment (BaseInjectedFragment.2), implemented by the fragment component. */
public interface FragmentComponentInjector {
}
